/*
 * Browses directories with a file tree on the left and a listing of one directory on the right.
 * Tree nodes hold only names, and getSubDirList rebuilds a File from a tree path by joining those
 * names. Expanding a node lists that directory, shows the sorted listing on the right and replaces
 * the node's children with one node per entry. Collapsing a node shows the listing of its parent
 * instead. Each listing shown is stored in the work ring at curdir, so the history button can step
 * back to earlier ones. Picking a plain file in the list opens a message dialog.
 */
package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class JTreeTest extends InternalFrameChase {
	private static Logger logger = Logger.getLogger(JTreeTest.class.getName());
	JList list; //ディレクトリの中を表示するリスト
	JScrollPane spane1;
	JScrollPane spane2;
	JPanel panel;
	JSplitPane spltpane;
	JTree tree; //ツリー本体
	DefaultMutableTreeNode treenode; //ノード
	//ベースディレクト関係
	Container cont; //コンテントペイン
	File[] roots; //ファイルシステムのルート
	File[] templist; //作業用
	/**
	 * History of shown listings, indexed by curdir from 0 to 511; after slot 511 the next listing
	 * takes slot 0 again.
	 */
	File[][] work = new File[512][]; //データ格納用配列
	/**
	 * Each new listing first advances this index modulo 512, so the previous listing stays one
	 * slot behind for the history button.
	 */
	int curdir = 0; //作業ポインタ
	File temp; //作業用
	JButton btn1;
	/**
	 * Set by the history button and cleared by the next list selection event, which then returns
	 * without acting.
	 */
	boolean bFreezeFlag = false;


	//ツリーパスからファイルを作る
	File getSubDirList(TreePath treepath)
	{
		// A null path gives a null File, which addExpandTree ignores and showDirectory turns into
		// a one-slot listing.
		if(treepath == null) return null;
		// The root component already ends in a separator, so none is added after it. For example,
		// "C:\", "a", "b" gives "C:\a\b", and "/", "a", "b" gives "/a/b".
		String path = treepath.getPathComponent(0).toString();
		int count = treepath.getPathCount();
		for(int i = 1;i < count;i++){
			path += treepath.getPathComponent(i).toString();
			if(i + 1 == count) break;
			path += File.separator;
		}
		logger.debug("subdirlist: " + path);
		return new File(path);
	}
	//サブツリー拡張
	void addExpandTree(TreePath tp,File file)
	{
		if(file == null) return;
		DefaultMutableTreeNode node; //作業用
		node = (DefaultMutableTreeNode)tp.getLastPathComponent();
		logger.debug(node.toString());
		if (node == null) return;
		if(file.isDirectory()){
			templist = file.listFiles();
			// listFiles returns null for a directory that cannot be read, and in that case or for
			// an empty directory the node's existing children and the list stay as they were.
			if(templist == null || templist.length == 0) return;
			curdir = (curdir + 1) % work.length;
			work[curdir] = templist;
			Arrays.sort(work[curdir]);
			list.setListData(work[curdir]);
			// Old children, including the root's empty placeholder, are dropped, so each expansion
			// reflects what is on disk now.
			node.removeAllChildren();
			for(int i = 0;i < work[curdir].length;i++){
				DefaultMutableTreeNode temp = new DefaultMutableTreeNode(work[curdir][i].getName());
				logger.debug(temp.toString());
				node.add(temp);
				// Subdirectories get their entries as name-only child nodes so they show an expand
				// handle, and those children are replaced when that subdirectory is expanded.
				if(work[curdir][i].isDirectory()){
					File[] files = work[curdir][i].listFiles();
					if(files == null || files.length == 0) continue;
					Arrays.sort(files);
					for(int j = 0;j < files.length;j++){
						DefaultMutableTreeNode tempsub = new DefaultMutableTreeNode(files[j].getName());
						temp.add(tempsub);
					}
				}
			}
		}
		else{
			return;
		}
	}

	//サブツリー収縮
	void showDirectory(TreePath tp,File file)
	{
		// Collapsing the tree root yields a null parent path and so a null file, and the list then
		// shows a single empty slot holding null.
		if(file == null){
			templist = new File[1];
			curdir = (curdir + 1) % work.length;
			work[curdir] = templist;
			list.setListData(work[curdir]);
			return;
		}
		DefaultMutableTreeNode node; //作業用
		node = (DefaultMutableTreeNode)tp.getLastPathComponent();
		if (node == null) return;
		if(file.isDirectory()){
			templist = file.listFiles();
			if(templist == null || templist.length == 0) return;
			curdir = (curdir + 1) % work.length;
			work[curdir] = templist;
			Arrays.sort(work[curdir]);
			list.setListData(work[curdir]);
		}
	}

	 public static void main(String arg[]){
			 JTreeTest window = new JTreeTest();
			 window.setSize(400,200);
			window.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			window.setVisible(true);
		}

	public JTreeTest(){
		super("ツリーとリストを使ったディレクトリ探索", true, true, true, true,new Dimension(600, 300));
		cont = getContentPane();
		((BorderLayout)cont.getLayout()).setVgap(5);
		panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btn1 = new JButton("履歴");
		btn1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Stepping back stops at slot 0 with a beep and never wraps to slot 511. A later
				// expansion or collapse stores its listing in the slot after the one shown,
				// overwriting newer history.
				curdir--;
				if(curdir == -1){
					curdir = 0;
					Toolkit.getDefaultToolkit() .beep() ;
				}
				// Replacing the list data can fire a selection event, and the flag makes the next
				// one return early instead of opening a dialog.
				bFreezeFlag = true;
				list.setListData(work[curdir]);
			}
		});
		panel.add(btn1);
		cont.add(panel, "North");
		spane1 = new JScrollPane();
		roots = File.listRoots();
		// The second filesystem root becomes the tree root, or the only one where there is one.
		treenode = new DefaultMutableTreeNode(roots[roots.length > 1 ? 1 : 0]);
		tree = new JTree(treenode);
		// An empty placeholder child gives the root an expand handle before its directory has been
		// read.
		treenode.add(new DefaultMutableTreeNode(""));
		tree.addTreeWillExpandListener(new TreeWillExpandListener(){
			public void treeWillCollapse(TreeExpansionEvent e) {
				// On collapse the parent of the collapsed node is listed, not the node itself.
				TreePath tp = e.getPath().getParentPath();
				File file = getSubDirList(tp);
				showDirectory(tp,file);
			}
			public void treeWillExpand(TreeExpansionEvent e){
				TreePath tp = e.getPath();
				File file = getSubDirList(tp);
				addExpandTree(tp,file);
			}
		});

		spane1.setViewportView(tree);
		spane2 = new JScrollPane();
		// Slot 0 is still null here, so the list is then filled with a one-element array holding
		// null.
		list = new JList(work[curdir]);
		templist = new File[1];
		work[curdir] = templist;
		list.setListData(work[curdir]);
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e){
				if(bFreezeFlag){bFreezeFlag = false;return;}
				// Both a cleared selection and the null slot shown after collapsing the root
				// arrive here as a null value.
				if(list.getSelectedValue() == null) return; //ディレクトリ変更でも呼ばれちゃうんですな
				// Only plain files open the dialog, and selecting a directory does nothing.
				if(((File)list.getSelectedValue()).isFile()) JOptionPane.showMessageDialog(cont, list.getSelectedValue() + "が選択されました");
			}
			});
		spane2.setViewportView(list);
		spltpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, spane1, spane2);
		spltpane.setOneTouchExpandable(true);
		spltpane.setDividerLocation(300);
		cont.add(spltpane, "Center");
	}
}
