/*
 * Parses a CIF text file into a space group number, a Hermann–Mauguin symbol, a crystal system,
 * cell lengths and angles, a list of atoms and a list of symmetry operation strings. read first
 * checks that the requested data block exists, then gathers the trimmed lines of that block,
 * dropping blank lines, '#' comments and ';'-delimited text fields, and walks that list by index.
 * Single-value tags are parsed from their own line, while each loop_ goes to loopExpanderDriver,
 * which classifies the loop and hands it to an expander. Each expander consumes the header and
 * data rows and returns the index of the last line it used, so the walk resumes right after the
 * loop. check validates the result and is called separately after read.
 */
package ciss.phase_viewer.atomcoord.pmodel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 単位格子情報を, CIFファイルから読み取って保持するクラス.
 *
 * 各ゲッターに加え, 一部のフィールドを操作する機能を持つ.
 */
public class Cif {
    /**
     * CIFから項目を読み取る際の区切り文字.
     */
    private final static String DELIMITER = " \t\n\r#";

    /**
     * Debug flag.
     * For test and debugging purpose only.
     */
    private final static boolean DEBUG = false;

    /**
     * Suffixes of the _cell_length_* tags.
     */
    private final static String [] tag_cell_length = {
        "length_a", "length_b", "length_c"
    }; 
    /**
     * Suffixes of the _cell_angle_* tags.
     */
    private final static String [] tag_cell_angle = {
        "angle_alpha", "angle_beta", "angle_gamma"
    };
    /**
     * Suffixes of the _atom_site_* tags.
     */
    private final static String [] tag_atom_site = {
        "fract_x", "fract_y", "fract_z", "label", "type_symbol"
    };

    /**
     * Tags of loop_ blocks which are ignored.
     */
    private final static String [] tag_ignore_loop = {
        "_publ_author_name", "_atom_site_aniso_label"
    };


    /**
     * Stays -1 unless an _symmetry_int_tables_number or _space_group_IT_number tag is read.
     */
    private int sgn = -1;

    private CrystalSystem crystalSystem = CrystalSystem.UNDEFINED;

    private String HM = "UNDEFINED";

    /**
     * Index 0, 1, 2 hold a, b, c in the order of tag_cell_length; a value stays 0 when its tag is
     * absent, which check rejects.
     */
    private double [] cellLength = new double[3];

    /**
     * Index 0, 1, 2 hold alpha, beta, gamma in the order of tag_cell_angle; missing tags leave 0.
     */
    private double [] cellAngle = new double[3];

    /**
     * Filled by loopExpanderAtom; read does not clear it, so a second read on the same object
     * appends to the atoms already held.
     */
    ArrayList <Atom> atomList = new ArrayList<Atom>();

    /**
     * A field to store Symmetry Equivalent Positions information in CIF
     */
    ArrayList <String> symmetryEquivPos = new ArrayList<String>();

    /**
     * Default constructor for Cif.
     */
    Cif () {
        // nothing to do.
    }

    /**
     * a getter for sgn
     */
    int getIntTablesNum () {
        return sgn;
    }
    /**
     * a getter for HM
     */
    String getHermannMauguin () {
        return HM;
    }
    /**
     * a getter for cellLength
     */
    double [] getCellLength (){
        // Returns a copy, so callers cannot change the stored cell through the returned array.
        double [] length = new double[3];

        for (int i = 0; i < 3; i++) {
            length[i] = cellLength[i];
        }

        return length;
    }
    /**
     * a getter for cellAngle
     */
    double [] getCellAngle (){
        double [] angle = new double[3];

        for (int i = 0; i < 3; i++) {
            angle[i] = cellAngle[i];
        }

        return angle;
    }
    /**
     * a getter for the number of atoms.
     */
    int getNumberOfAtom () {
        return atomList.size();
    }
    /**
     * a getter for atomList.
     */
    Atom getAtom (int n) {
        // n is zero-based, from 0 to getNumberOfAtom() - 1.
        return atomList.get(n);
    }

    /**
     * 動作テスト用のメインメソッド.
     */
    public static void main (String [] args) {
        if (args.length != 1) {
            System.out.println("Usage: java CIF CIF_file_name");
            System.exit(1);
        }

        Cif pCIF = new Cif();
        // Stays -999 only when an exception is thrown before the count is read, and the program
        // exits in that case.
        int ndb = -999;
        String fileName;

        fileName = args[0];
        System.out.println("CIF file name: " + fileName);
        
        try {
            ndb = Cif.getMultiplicity(fileName);
            // With no data_ line, read is called with 0; the existence check passes because 0 < 0
            // is false, and since no data_ line ever lowers the counter, every line of the file is
            // kept.
            if (ndb == 0) {
                // data_ ブロックが無いので, ファイル全体を読み込むことにする.
                System.out.println("Warning : No 'data_' tag found.");
                System.out.println("Read the CIF file forcibly.");
            }
            else if (ndb != 1) {
                System.out.println("Number of data block in the CIF: " + ndb);
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                String str = br.readLine();
                ndb = Integer.parseInt(str);
                System.out.println("Selected: " + ndb);
            }

            pCIF.read(fileName, ndb);
            // check runs only after read has finished, because it needs the filled atom list and
            // cell values.
            pCIF.check();

        } catch (PmodelException ex) {
            System.out.println("ERROR!!!");
            ex.printStackTrace();
            System.exit(1);
        } catch (IOException ex) {
            System.out.println("ERROR!!!");
            ex.printStackTrace();
            System.exit(1);
        }
        System.out.println("Summary:");
        System.out.println("Data Block: " + ndb);
        System.out.println("Cell System: " + pCIF.crystalSystem);

        System.out.println("Symmetry info.");
        System.out.println(pCIF.HM + "\t" + pCIF.sgn);

        System.out.println("Length:");
        for (int i = 0; i < 3; i++) {
            System.out.println(pCIF.cellLength[i]);
        }

        System.out.println("Angle:");
        for (int i = 0; i < 3; i++) {
            System.out.println(pCIF.cellAngle[i]);
        }

        System.out.println("Atom(s): " + pCIF.atomList.size());
        for (int i = 0; i < pCIF.atomList.size(); i++) {
            System.out.println(pCIF.atomList.get(i));
        }
        System.out.println("Symmetry operation(s): " + pCIF.symmetryEquivPos.size());
        for (int i = 0; i < pCIF.symmetryEquivPos.size(); i++) {
            System.out.println(pCIF.symmetryEquivPos.get(i));
        }
    }

    /**
     * @param fileName CIFの名前.
     * @return ファイル内の <code>data_</code> タグで始まる行の個数.
     * CIFの中でのデータの重複数.
     * @exception PmodelException ファイルアクセスに失敗したとき.
     */
    static int getMultiplicity (String fileName)
        throws PmodelException
    {
        // Counts the lines that start with data_, ignoring case, after trimming; 0 means the file
        // has no data block header.
        return getDataBlockTitle(fileName).length;
    }

    /**
     * CIFファイルから <code>data_</code> タグで始まる行を読み取り,
     * String型の配列に納める.
     *
     * @param fileName CIFの名前.
     * @return ファイル内の <code>data_</code> タグで始まる行を全て納めた
     * String型の配列を返す.
     * @exception PmodelException ファイルアクセスに失敗したとき.
     */
    public static String [] getDataBlockTitle (String fileName)
        throws PmodelException
    {
        ArrayList<String> titles = new ArrayList<String>(1);

        try {
            BufferedReader br = new BufferedReader (new FileReader (fileName));
            String line;

            while ((line = br.readLine()) != null)
            {
                line = line.trim();

                // A line shorter than five characters cannot hold the prefix, and the test also
                // keeps substring(0, 5) in range.
                if (line.length() < 5) {
                    continue;
                } else if (!line.substring(0, 5).equalsIgnoreCase("data_")) {
                    continue;
                } else {
                    // Keeps the whole trimmed line, including the block name after the prefix.
                    titles.add(line);
                }
            }

            br.close();
        } catch (IOException e) {
            PmodelException ex = new PmodelException ();
            ex.message = "Cannot read the CIF file.";
            throw ex;
        }

        return titles.toArray(new String[0]);
    }

    /**
     * CIFファイルを読み取る. 面倒くさいCIFをループを言語に解釈するように
     * 変形した後に開始. また,<code>data_</code>ブロックを1つ以上含む
     * CIFファイルについて, 最初の<code>data_</code>ブロックのみを対象に
     * したい場合は, <code>read(fileName);</code>
     * とメソッドを使用すれば良い.
     *
     * @param fileName CIFの名前.
     * @exception PmodelException ファイルアクセスに失敗したとき.
     */
    void read (String fileName)
        throws PmodelException 
    {
        // Block numbers are 1-based, so 1 selects the first data_ block.
        read (fileName, 1);
    }

    /**
     * CIFファイルを読み取る. 面倒くさいCIFをループを言語に解釈するように
     * 変形した後に開始. <br/>
     *
     * 複数の<code>data_</code>ブロックのうち, 指定した番号のブロックから
     * 読み取る.<br/>
     *
     * @param fileName CIFの名前.
     * @param ndb CIFから読み取るデータが存在する<code>data_</code>ブロックの番号.
     * 最初の<code>data_</code>ブロックを使うのであれば1を指定する.
     * @exception PmodelException 指定したデータブロックが存在していないとき,
     * 或いはファイルアクセスに失敗したとき.
     */
    void read (String fileName, int ndb)
        throws PmodelException 
    {
        // Rejects a block number larger than the block count; 0 and negative numbers are not
        // rejected here.
        if (getMultiplicity(fileName) < ndb) {
            PmodelException ex = new PmodelException ();
            throw ex;
        }

        ArrayList <String> al = new ArrayList<String>(512);
        int count;
        String line;
        boolean insideText;
        StringTokenizer st;
        StringBuffer sb;
        String str;

        try {
            BufferedReader br = new BufferedReader (new FileReader (fileName));
            line = null;
            insideText = false;

            while ((line = br.readLine()) != null) {
                // After trimming, charAt(0) and the prefix tests see the first non-blank
                // character.
                line = line.trim();

                if (line.length() < 5) {
                    // nothing to do.
                } else if (line.substring(0, 5).equalsIgnoreCase("data_")) {
                    // ndb counts down at each data_ line, and lines are kept only while it is
                    // exactly 0; for ndb = 2 the first header makes it 1, the second makes it 0
                    // (that header and what follows are kept), and a third makes it -1, which ends
                    // the kept range.
                    ndb--;
                }

                sb = new StringBuffer (line);
                if ((sb.length() == 0) || (sb.charAt(0) == '#') ) {
                    continue;
                } else if (sb.charAt(0) == ';') {
                    // It is inside text area or outside it.
                    insideText = insideText ? false : true;
                    continue;
                } else if (insideText) {
                    // Processing text. Skip it.
                    continue;
                } else if (ndb != 0) {
                    // 指定されたブロックを見つけるまでは無視
                    continue;
                } else {
                    // Only lines of the selected block reach the list; the data_ header itself is
                    // kept but matches no tag below and is passed over.
                    al.add(line);
                }
            }
            br.close();

            // count is raised at the top of each pass, so an expander that returns the index of
            // the last line it consumed makes the next pass start on the following line.
            for (count = -1; count + 1 < al.size();) {
                count++;
                line = al.get(count);

                st = new StringTokenizer (line, DELIMITER);
                // Each kept line is non-empty and does not start with '#' or whitespace, so it has
                // at least one token.
                str = st.nextToken();

                if (str.equalsIgnoreCase("loop_")) {
                    // loop_ の展開.
                    count = loopExpanderDriver(al, count);

                } else if (
                        str.equalsIgnoreCase("_symmetry_int_tables_number")
                        || str.equalsIgnoreCase("_space_group_IT_number")
                    ) {
                    str = st.nextToken();
                    // The value must be a plain integer, or Integer.parseInt throws
                    // NumberFormatException.
                    sgn = Integer.parseInt(str);

                } else if (
                        str.equalsIgnoreCase("_symmetry_cell_setting")
                    ) {
                    // Crystal System.
                    str = st.nextToken();
                    setCrystalSystem(str);

                } else if (str.equalsIgnoreCase("_symmetry_space_group_name_H-M")) {
                    // The whole line is passed because the symbol is often quoted and contains
                    // spaces, which the tokenizer would split.
                    setHermannMauguin(line);

                } else {

                // Both label loops run, but a tag can match at most one suffix; for
                // "_cell_length_a 5.4300(5)" cellLength[0] becomes 5.43.
                cell_length:
                    for (int i = 0; i < 3; i++) {
                        if (str.equalsIgnoreCase("_cell_" + tag_cell_length[i])) {
                            str = st.nextToken();
                            cellLength[i] = toDoubleIgnoreESD(str);
                            break cell_length;
                        }
                    }

                cell_angle:
                    for (int i = 0; i < 3; i++) {
                        if (str.equalsIgnoreCase("_cell_" + tag_cell_angle[i])) {
                            str = st.nextToken();
                            cellAngle[i] = toDoubleIgnoreESD(str);
                            break cell_angle;
                        }
                    }
                }
            }
        }catch (IOException e){
            PmodelException ex = new PmodelException ();
            ex.message = "Cannot read the CIF file.";
            throw ex;
        }
    }

    /**
     * <code>loop_</code>タグの部分を処理する
     */
    private int loopExpanderDriver (ArrayList al, int count)
        throws PmodelException
    {
        // count is the index of the loop_ line, and the value returned is the index of the last
        // line the chosen expander used.
        LoopType type = loopExpanderGetType(al, count);

        switch (type) {
            case ATOM :
                count = loopExpanderAtom(al, count);
                break;
            case OPERATOR :
                count = loopExpanderSymOpe(al, count);
                break;
            case UNDEFINED :
                count = loopExpanderUnDef(al, count);
                break;
            default :
                PmodelRuntimeException ex = new PmodelRuntimeException ();
                throw ex;
        }

        return count;
    }

    /**
     * <code>loop_</code>タグ以下を見ていき, 何が<code>loop_</code>指定
     * されているかを判断し列挙型で返す.
     * helper method for loopExpanderDriver.
     *
     * @see int loopExpanderDriver (ArrayList al, int count)
     */
    private enum LoopType {ATOM, OPERATOR, UNDEFINED};
    /**
     * Scans the header tags after loop_ on a local copy of the index, so the caller's position
     * does not move. It returns ATOM at the first _atom_site_label or _atom_site_type_symbol tag,
     * OPERATOR at a symmetry xyz tag, and UNDEFINED at the first data row, the end of the list, or
     * an ignored tag such as _publ_author_name. A header holding only _atom_site_fract_x,
     * _atom_site_fract_y and _atom_site_fract_z is therefore UNDEFINED and skipped.
     */
    private LoopType loopExpanderGetType (ArrayList al, int count) {
        String line;
        StringTokenizer st;
        String str;

        while (true) {
            count++;
            if (count >= al.size()) {
                return LoopType.UNDEFINED;
            }
            line = (String) al.get(count);
            st = new StringTokenizer(line, DELIMITER);
            str = st.nextToken();

            // The first token not starting with '_' is a data row, which ends the header.
            if (str.charAt(0) != '_') {

                break;

            }


            // Only indices 3 and 4 (label, type_symbol) mark an atom loop; coordinate tags alone
            // do not.
            for (int i = 3; i < 5; i++) {
                if (str.equalsIgnoreCase ("_atom_site_" + tag_atom_site[i])) {
                    return LoopType.ATOM;
                }
            }

            if (
                    str.equalsIgnoreCase("_symmetry_equiv_pos_as_xyz")
                    || str.equalsIgnoreCase("_space_group_symop_operation_xyz")
                ) {
                return LoopType.OPERATOR;
            }

            // ignore loop_
            if (
                    str.equalsIgnoreCase("_publ_author_name")
                    || str.equalsIgnoreCase("_atom_site_aniso_label")
                ) {
                break;
            }
        }

        return LoopType.UNDEFINED;
    }

    /**
     * <code>loop_</code>タグのうちAtomを記述するものを処理するためのメソッド.
     * @see int loopExpanderDriver (ArrayList al, int count)
     */
    private int loopExpanderAtom (ArrayList al, int count)
        throws PmodelException
    {
        String line;
        StringTokenizer st;
        String str;

        /**
         * descriptor must contain atomic information.
         */
        int [] atomSymbol = {-1, -1};
        int [] atomFract = {-1, -1, -1};
        int numDataName = 0;

        // データ項目の番号を抜き出す
search_descriptor:
        while (true) {
            count++;
            if (count >= al.size()) {
                break search_descriptor;
            }
            
            line = (String) al.get(count);
            st = new StringTokenizer(line, DELIMITER);
            str = st.nextToken();

            if (str.charAt(0) == '_') {

                for (int i = 0; i < tag_atom_site.length; i++) {
                    if (str.equalsIgnoreCase("_atom_site_" + tag_atom_site[i])) {
                        switch (i) {
                            // x, y, z
                            case 0 :
                            case 1 :
                            case 2 :
                                atomFract[i] = numDataName;
                                break;
                            // symbol, alias
                            case 3 :
                            case 4 :
                                atomSymbol[i - 3] = numDataName;
                                break;
                        }
                        break;
                    }
                }
                // every descriptor occupies one data column
                numDataName++;

            } else {
                break search_descriptor;
            }

        }

        // Steps back onto the last header line so that the row loop's pre-increment lands on the
        // first data row.
        count--;

        // If only one of label and type_symbol is present, its column serves both, so symbol and
        // alias get the same text; classification as ATOM ensures at least one of the two was
        // found.
        if (atomSymbol[0] == -1) {
            atomSymbol[0] = atomSymbol[1];
        } else if (atomSymbol[1] == -1) {
            atomSymbol[1] = atomSymbol[0];
        }


        if (atomFract[0] == -1) {
            /**
             * x座標を示す項目が指定されていなければ
             * ここでPmodelExceptionを投げる.
             */
            PmodelException ex = new PmodelException ();
            ex.message = "Element symbol is not specified.";
            throw ex;
        }

        /**
         * ループ記法で書かれたデータを取り出す
         */
        String [] data = new String [numDataName];

        while (true) {
            count++;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);

            // A row that is loop_ or starts with '_' begins the next block, which ends this loop's
            // data.
            if (line.equalsIgnoreCase("loop_") || line.charAt(0) == '_') {
                break;
            }

            st = new StringTokenizer(line, DELIMITER);
            // A record may continue on the following lines: when the current line runs out of
            // tokens, the next line is read, and running out of lines mid-record throws
            // PmodelException.
            for (int i = 0; i < numDataName; i++) {
                while (!st.hasMoreTokens()) {
                    count++;
                    if (count >= al.size()) {
                        PmodelException ex = new PmodelException ();
                        ex.message = "unsupported format (atomic position).";
                        throw ex;
                    }
                    line = (String) al.get(count);
                    st = new StringTokenizer (line, DELIMITER);
                }

                data[i] = st.nextToken();
            }

            /**
             * ここまでで一行のデータをdataに納めることが出来たので
             * 各変数へ保持させていく.
             */

            // element symbol from type_symbol, unique name from label
            String symbol = data[atomSymbol[1]];
            String alias = data[atomSymbol[0]];
            double [] position = new double [3];
            for (int i = 0; i < 3; i++) {
                // Coordinates such as "0.1250(3)" lose their uncertainty and become 0.125.
                position[i] = toDoubleIgnoreESD(data[atomFract[i]]);
            }
            atomList.add(new Atom (symbol, alias, position));
        }

        // Steps back onto the last data line used, so read continues with the next loop_ or tag
        // line.
        count--;
        return count;
    }

    /**
     * <code>loop_</code>タグのうちSymmetry Equivalent Positionsを記述するもの
     * を処理するためのメソッド.
     *
     * @see int loopExpanderDriver (ArrayList al, int count)
     */
    private int loopExpanderSymOpe (ArrayList al, int count)
        throws PmodelException
    {
        String line;
        String str;
        StringTokenizer st;

        // Column of the operation tag in header order; classification as OPERATOR ensures it is
        // set.
        int symOpe = -1;
        int numDataName = 0;

        // データ項目の番号を抜き出す
search_descriptor:
        while (true) {
            count++;
            if (count >= al.size()) {
                break search_descriptor;
            }
            
            line = (String) al.get(count);
            st = new StringTokenizer(line, DELIMITER);
            str = st.nextToken();

            if (str.charAt(0) == '_') {

                if (
                        str.equalsIgnoreCase("_symmetry_equiv_pos_as_xyz")
                        || str.equalsIgnoreCase("_space_group_symop_operation_xyz")
                   )
                {
                    symOpe = numDataName;
                }

                // Every header tag counts as a column, so symOpe matches the token position in
                // each row.
                numDataName++;
            } else {
                break search_descriptor;
            }

        }

        // retract loop counter.
        count--;

        String [] data = new String [numDataName];
        while (true) {
            count++;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);

            if (line.equalsIgnoreCase("loop_") || line.charAt(0) == '_') {
                break;
            }

            // When the row contains quotes, the text between the first and last quote is taken
            // whatever the columns are; for "1 'x, y, z'" the operation is "x, y, z".
            int start = line.indexOf("'");
            int end = line.lastIndexOf("'");

            String operation;
            // a symmetry operation is enclosed by "'" ?
            if (start != -1) {
                operation = line.substring(start + 1, end);
            } else if (symOpe != 0) {

                // the symmetry operation is one of several columns.
                if (numDataName <= 1) {
                    PmodelException ex = new PmodelException ();
                    ex.message = "unsupported symmetry format.";
                    throw ex;
                }

                st = new StringTokenizer(line, DELIMITER);
                for (int i = 0; i < numDataName; i++) {
                    data[i] = st.nextToken();
                }

                operation = data[symOpe];

            } else {

                // symmetry operation is written in loop_ form.
                operation = line;

            }

            /**
             * ここまでで一行のデータをstr2に納めることが出来たので
             * symmetryEquivPosに登録する.
             */
            symmetryEquivPos.add(operation);
        }

        // retract loop counter.
        count--;
        return count;
    }

    /**
     * <code>loop_</code>タグのうち対処されていないものへ何もせずに対応する.
     * ただ何もせずに, <code>loop_</code>タグで始まる次のデータかdescriptor
     * 領域までポインタを移動させるのみ.
     *
     * @see int loopExpanderDriver (ArrayList al, int count)
     */
    private int loopExpanderUnDef (ArrayList al, int count) {
        // Skips an unhandled loop in two phases: past the header tags, then past the data rows up
        // to the next loop_ or tag. For loop_ at index 10, tags at 11–12, rows at 13–15 and a tag
        // at 16, the phases stop at 13 and 16 and the method returns 15. Multi-line ';' values
        // were already dropped by read, so rows here are single lines.
        String line;

        while (count < al.size()) {
            count++;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);
            if (line.charAt(0) != '_') {
                break;
            }
        }
        while (count < al.size()) {
            count++;
            if (count >= al.size()) {
                break;
            }
            line = (String) al.get(count);
            if (line.equalsIgnoreCase("loop_") || line.charAt(0) == '_') {
                break;
            }
        }
        count--;

        return count;
    }

    /**
     * _symmetry_cell_setting の文字列を見て<code>crystalSystem</code>に値をセットする.
     * helper method for read.
     */
    private void setCrystalSystem (String str) {
        // The value comes from one whitespace token, so a quoted word such as 'cubic' keeps its
        // quotes; the regex removes them, with a warning.
        Pattern p = Pattern.compile("'(.*)'");
        Matcher m = p.matcher(str);
        if (m.find()) {
            System.out.println("Warning : _symmetry_cell_setting is surrouned by \"'\".");
            str = m.group(1);
        }

        if (str.equalsIgnoreCase("triclinic"))
        {
            crystalSystem = CrystalSystem.TRICLINIC;
        }
        else if (str.equalsIgnoreCase("monoclinic"))
        {
            crystalSystem = CrystalSystem.MONOCLINIC;
        }
        else if (str.equalsIgnoreCase("orthorhombic"))
        {
            crystalSystem = CrystalSystem.ORTHORHOMBIC;
        }
        else if (str.equalsIgnoreCase("tetragonal"))
        {
            crystalSystem = CrystalSystem.TETRAGONAL;
        }
        else if (str.equalsIgnoreCase("rhombohedral"))
        {
            crystalSystem = CrystalSystem.RHOMBOHEDRAL;
        }
        else if (str.equalsIgnoreCase("trigonal"))
        {
            crystalSystem = CrystalSystem.TRIGONAL;
        }
        else if (str.equalsIgnoreCase("hexagonal"))
        {
            crystalSystem = CrystalSystem.HEXAGONAL;
        }
        else if (str.equalsIgnoreCase("cubic"))
        {
            crystalSystem = CrystalSystem.CUBIC;
        }
        else
        {
            System.out.println(
                    "Unknown crystal system: " + str + "\n" +
                    "Ignore '_system_cell_setting' tag."
                 );
        }
    }

    /**
     * _symmetry_space_group_name_H-M の文字列を見て<code>HM</code>に値をセットする.
     * helper method for read.
     */
    private void setHermannMauguin (String line) {
            // st1 skips the tag so that its next token can serve as a fallback; st2 splits on
            // quotes, so its first piece is the tag and its second the quoted text. For
            // "_symmetry_space_group_name_H-M 'P 21/c'" HM becomes "P 21/c".
            StringTokenizer st1 = new StringTokenizer(line, DELIMITER);
            st1.nextToken();
            StringTokenizer st2 = new StringTokenizer (line, "'");
            st2.nextToken();
            if (st2.hasMoreTokens()) {
                HM = st2.nextToken();
            } else {
                // Without quotes only the first word after the tag is kept, so an unquoted symbol
                // with spaces is cut short.
                System.out.println("Warning : The element of _symmetry_space_group_name_H-M"
                        + " is not surrounded by \"'\".");
                HM = st1.nextToken();
            }
    }

    /**
     * <code>crystalSystem</code>フィールドの値を返す.
     *
     * @return 結晶系の情報.
     * @see CrystalSystem
     */
    CrystalSystem getCrystalSystem () {
        return crystalSystem;
    }

    /**
     * 読み取りを終了したクラスフィールドがすべて無矛盾か検算する.
     *
     * @exception PmodelException 原子が存在しないとき,
     * 或いはセルの長さや角度に0が含まれるとき.
     */
    private void check () 
        throws PmodelException
    {
        // read does not call this; in this class only main does, after read.
        if (atomList.size() == 0) {
            PmodelException ex = new PmodelException ();
            ex.message = "No Atom exist.";
            throw ex;
        }
        // A product of the three values is zero when any one is zero; lengths 5.43, 0, 5.43 give 0
        // and are rejected, while only an exact zero is tested.
        double temp = 1d;
        for (int i = 0; i < 3; i++) {
            temp *= cellLength[i];
        }

        if (temp == 0d) {
            PmodelException ex = new PmodelException ();
            ex.message = "Bad Cell Length.";
            throw ex;
        }

        temp = 1d;
        for (int i = 0; i < 3; i++) {
            temp *= cellAngle[i];
        }

        if (temp == 0d) {
            PmodelException ex = new PmodelException ();
            ex.message = "Bad Cell Angle.";
            throw ex;
        }
    }


    /**
     * 偏差情報を値情報から切り分ける.
     *
     * @param str 数値の文字列. 例: "5.430", "5.4300(5)".
     * @return ESDの情報を含まない数値からなる値情報.
     * @exception NumberFormatException 数値に変換できない文字<code>str</code>が与えられた
     * とき.
     */
    private double toDoubleIgnoreESD (String str)
        throws PmodelException
    {
            // Removes parenthesised digit groups, so "5.4300(5)" becomes "5.4300" and parses to
            // 5.43; values such as "?" or "." throw NumberFormatException.
            String r = str.replaceAll("\\(\\d+\\)", "");
            return Double.parseDouble(r);
    }

    /**
     * A field type for a enumeration of crystal system
     *
     * @see private field 'crystalSystem'
     * @see method getCrystalSystem
     */
    enum CrystalSystem {
        TRICLINIC,
        MONOCLINIC,
        ORTHORHOMBIC,
        TETRAGONAL,
        TRIGONAL,
        RHOMBOHEDRAL,
        HEXAGONAL,
        CUBIC,
        UNDEFINED
    }

}
