/*
 * Builds a triangle mesh of the surface where a 3-D scalar grid crosses a given level, using a
 * table-driven marching-cubes scheme. create_isosurf walks the grid one z slab at a time.
 * read1plane visits each cell of the slab, and getpcode turns the cell's eight corners into a
 * packed type code through pattab. Each edge that the code marks as crossed gets a surface point
 * and a normal from find_offset and interpolate. Points on shared edges are kept in slab-sized
 * buffers so that neighbouring cells can copy them, and the front and back buffers swap after each
 * slab. addPolygon appends each triangle's points and normals, in matching order, to the caller's
 * two Vectors.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.abinitmp;

import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/******************************************************************
 * クラス：MarchingCube
 * 概要：３次元のスカラデータを等値面で生成する
 ******************************************************************/
public class MarchingCube {
	
	/**
	 * Values for the mode argument of create_isosurf. LOG makes interpolate call CrossPoint.get,
	 * and any other value makes it call CrossPointLinear.get.
	 */
	public static final int LOG = 0;
	public static final int LINEAR = 1;

// PLYEDGES1 : no 1
	private final static byte[][] PLYEDGES1 = {
		{1,3,6},
	};
// PLYEDGES2 : no 2
	private final static byte[][] PLYEDGES2 = {
		{1,2,6},
		{2,6,7},
	};
// PLYEDGES3 : no 3
	private final static byte[][] PLYEDGES3 = {
		{1,3,6},
		{0,2,5},
	};
// PLYEDGES4 : no 4
	private final static byte[][] PLYEDGES4 = {
		{1,3,6},
		{5,8,10},
	};
// PLYEDGES5 : no 5
	private final static byte[][] PLYEDGES5 = {
		{2,6,9},
		{2,3,6},
		{2,9,10},
	};
// PLYEDGES6 : no 6
	private final static byte[][] PLYEDGES6 = {
		{5,8,10},
		{1,2,6},
		{2,6,7},
	};
// PLYEDGES7 : no 7
	private final static byte[][] PLYEDGES7 = {
		{0,1,4},
		{5,8,10},
		{2,3,7},
	};
// PLYEDGES8 : no 8
	private final static byte[][] PLYEDGES8 = {
		{1,9,10},
		{1,2,10},
	};
// PLYEDGES9 : no 9
	private final static byte[][] PLYEDGES9 = {
		{1,4,8},
		{1,3,8},
		{3,8,10},
		{3,7,10},
	};
// PLYEDGES10 : no 10
	private final static byte[][] PLYEDGES10 = {
		{0,4,6},
		{0,3,6},
		{5,8,11},
		{5,7,11},
	};
// PLYEDGES11 : no 11
	private final static byte[][] PLYEDGES11 = {
		{1,3,9},
		{5,8,9},
		{3,5,9},
		{3,5,7},
	};
// PLYEDGES12 : no 12
	private final static byte[][] PLYEDGES12 = {
		{0,1,4},
		{2,6,9},
		{2,9,10},
		{2,3,6},
	};
// PLYEDGES13 : no 13
	private final static byte[][] PLYEDGES13 = {
		{4,8,9},
		{1,3,6},
		{0,2,5},
		{7,10,11},
	};
// PLYEDGES14 : no 14
	private final static byte[][] PLYEDGES14 = {
		{3,4,6},
		{3,4,10},
		{4,8,10},
		{2,3,10},
	};
	
	private final static int PATNO = 256;
	
	/**
	 * Triangle counts of the fourteen PLYEDGES tables, read by read1plane's type switch. Each
	 * table row names three canonical edges of one triangle, which edge_cnvt later maps onto the
	 * cell's actual edges.
	 */
	private final static int PlyNo1 = PLYEDGES1.length;
	private final static int PlyNo2 = PLYEDGES2.length;
	private final static int PlyNo3 = PLYEDGES3.length;
	private final static int PlyNo4 = PLYEDGES4.length;
	private final static int PlyNo5 = PLYEDGES5.length;
	private final static int PlyNo6 = PLYEDGES6.length;
	private final static int PlyNo7 = PLYEDGES7.length;
	private final static int PlyNo8 = PLYEDGES8.length;
	private final static int PlyNo9 = PLYEDGES9.length;
	private final static int PlyNo10 = PLYEDGES10.length;
	private final static int PlyNo11 = PLYEDGES11.length;
	private final static int PlyNo12 = PLYEDGES12.length;
	private final static int PlyNo13 = PLYEDGES13.length;
	private final static int PlyNo14 = PLYEDGES14.length;
	
	// 十字の交わる辺のフラグ
	private final static int[] CROSSEDGE = {
		0, 74, 198, 111, 1386, 1612, 1510, 1471, 1542, 1434, 2553, 938, 1631, 4095, 1372
	};
	
	// 2頂点から辺番号を求める変換テーブル
	private final static int EDGETABLE[][] = {
		{-1, 0, 1, -1, 4, -1, -1, -1},
		{0, -1, -1, 2, -1, 5, -1, -1},
		{1, -1, -1, 3, -1, -1, 6, -1},
		{-1, 2, 3, -1, -1, -1, -1, 7},
		{4, -1, -1, -1, -1, 8, 9, -1},
		{-1, 5, -1, -1, 8, -1, -1, 10},
		{-1, -1, 6, -1, 9, -1, -1, 11},
		{-1, -1, -1, 7, -1, 10, 11, -1}
	};
	
	// 辺から頂点を求める変換テーブル
	private final static int UEDGETABLE[][] = {
		{0, 1}, {0, 2}, {1, 3}, {2, 3},
		{0, 4}, {1, 5}, {2, 6}, {3, 7},
		{4, 5}, {4, 6}, {5, 7}, {6, 7}
	};
	
    /**
     * この位置のデータが境界値を越えているか判定
     *
     * @param x 頂点データ
     * @param t 境界値
     */
    private int BOUND(float x, float t) {
    	// Gives the corner bit used by getpcode. A value equal to the level counts as reaching it,
    	// so 2.0 against level 2.0 gives 1.
    	return (x >= t) ? 1 : 0;
    }
	
    // 3bit分取り出す
    private int EXTRACT(int x, int n) {
    	// Reads the 3-bit field n of a packed code, that is bits 3n to 3n+2. read1plane treats the
    	// low 24 bits of a pattab value as eight such fields, so n is 0 to 7 and the result is a
    	// corner number from 0 to 7.
    	return (x >> (3*n)) & 7;
    }
    
    // 1bit分取り出す
    private int EXTRACT1(int x, int n) {
    	// Tests bit n; read1plane uses it to ask whether edge n is marked in a traced mask.
    	return (x >> n) & 1;
    }
	
	/**
	 * Each PAT row pairs an 8-bit corner code, as built by getpcode, with the packed value that
	 * init_pattab stores for it. The value's type field (bits 24 and up) selects CROSSEDGE and the
	 * PLYEDGES table, and its low 24 bits are the corner permutation read by EXTRACT.
	 */
	private static int[][] PAT0 = {
		{0,16434824}
	};
	private static int[][] PAT1 = {
		{4,33212040},{1,30659609},{2,32451168},{8,29254338},
		{16,22671629},{32,23400308},{128,21765605},{64,24958340}
	};
	private static int[][] PAT2 = {
		{12,49989256},{68,41735556},{192,38542821},{136,46796521},
		{5,47436825},{10,46031554},{160,43527115},{80,49650960},
		{3,40624684},{34,49228384},{48,35760958},{17,39448845}
	};
	private static int[][] PAT3 = {
		{6,66766472},{9,64214041},{40,63573737},{130,54740605},
		{65,58512772},{20,53407910},{96,56954740},{144,55320037},
		{18,56226061},{33,57401900},{132,58891451},{72,61902746}
	};
	private static int[][] PAT4 = {
		{36,83543688},{24,80350953},{129,72097253},{66,75289988}
	};
	private static int[][] PAT5 = {
		{200,100320904},{140,92067204},{76,88874469},{196,97128169},
		{11,86962342},{14,90956332},{13,88295037},{7,84301047},
		{138,90509172},{42,87312342},{162,96363202},{168,99560032},
		{21,84457903},{81,92445883},{84,97768473},{69,89780493},
		{19,85025631},{49,93810771},{50,94877746},{35,86092606},
		{208,98384193},{112,93858763},{176,95457178},{224,99982608}
	};
	private static int[][] PAT6 = {
		{44,117098120},{70,108844420},{193,105651685},{152,113905385},
		{161,110635979},{38,101802847},{74,105072253},{133,114545689},
		{67,110587987},{88,116759824},{56,102869822},{145,111654962},
		{28,101078263},{100,109223099},{194,112234394},{137,104089558},
		{164,107286388},{37,103739558},{131,107733548},{82,101235119},
		{52,115161409},{25,106557709},{98,116337248},{26,113140418}
	};
	private static int[][] PAT7 = {
		{41,133875336},{146,130682601},{134,129011610},{104,126000315},
		{148,117855479},{73,120866774},{97,133114464},{22,125621636}
	};
	private static int[][] PAT8 = {
		{204,150652552},{15,141287980},{51,136424254},{240,145788826},
		{170,140840820},{85,140112141}
	};
	private static int[][] PAT9 = {
		{212,167429768},{232,159176068},{142,155983333},{77,164237033},
		{113,162566042},{178,154421206},{43,151409911},{23,159554747}
	};
	private static int[][] PAT10 = {
		{165,184206984},{90,175953284},{102,179343258},{195,171198422},
		{153,168187127},{60,176331963}
	};
	private static int[][] PAT11 = {
		{228,200984200},{202,192730500},{141,189537765},{92,197791465},
		{114,196120474},{163,187975638},{27,184964343},{53,193109179},
		{46,191172468},{71,185121199},{209,194522059},{184,197026498}
	};
	private static int[][] PAT12 = {
		{201,217761416},{156,209507716},{108,206314981},{198,214568681},
		{86,215208985},{101,207221005},{149,201898415},{89,209886395},
		{30,208396844},{45,205735549},{135,201741559},{75,204402854},
		{169,217000544},{154,207949684},{106,204752854},{166,213803714},
		{210,215824705},{120,211299275},{180,212897690},{225,217423120},
		{57,211251283},{54,212318258},{99,203533118},{147,202466143}
	};
	private static int[][] PAT13 = {
		{150,234538632},{105,226284932}
	};
	private static int[][] PAT14 = {
		{216,251315848},{172,243062148},{78,239869413},{197,248123113},
		{58,238307286},{39,235295991},{83,243440827},{177,246452122},
		{139,237957286},{226,250977552},{29,235452847},{116,244853707}
	};
	
	// トレース済みの辺を示すビットマスク
	private final static int XTRACED = 594;
	/**
	 * Bit masks over edge numbers, tested with EXTRACT1. A set bit means that edge's point was
	 * already stored in f, m or b by an earlier cell, so read1plane copies it instead of
	 * interpolating again. Cells after the first in a row add XTRACED to the row's mask, and rows
	 * after the first add YTRACED.
	 */
	private final static int YTRACED = 305;
	private final static int ZTRACED = 15;
	
	/**
	 * Maps each 8-bit corner code to its packed type and permutation value; init_pattab fills it
	 * at the start of every create_isosurf call.
	 */
	private int[] pattab = new int[256];
	/**
	 * Grid sizes along x, y and z, with dim01 the number of points in one z plane; offsets into
	 * data are z*dim01 + y*dim0 + x.
	 */
	private int dim0, dim1, dim2, dim01, dim012, dim_01;
	/**
	 * Coordinates of every grid point, indexed by the same offset as data, so each must hold at
	 * least nx*ny*nz entries.
	 */
	private float[] xp, yp, zp;
	/**
	 * Backing arrays for the edge-point buffers; b, f and m only point at them.
	 */
	private Point3f[] b0, f0, m0;
	/**
	 * f holds the points on the x and y edges of the current slab's lower z plane, and b those on
	 * its upper plane. m holds the points on the z edges joining the two planes, and each buffer
	 * has a matching normal array.
	 */
	private Point3f[] b, f, m;
	private Point3f[] tbf;
	private Vector3f[] b0n, f0n, m0n;
	private Vector3f[] bn, fn, mn;
	private Vector3f[] tbfn;
    /**
     * Count of cells of each type from 0 to 14, zeroed at the start of create_isosurf and
     * incremented per cell by read1plane.
     */
    private int[] pno = new int[15];
	private int xtraced, ytraced, ztraced, traced;
	/**
	 * Interpolation mode passed to create_isosurf, LOG or LINEAR.
	 */
	private int logOrLinear;
	/**
	 * Set by every getpcode call: true when more than four corners reach the level and the corner
	 * code was complemented.
	 */
	private boolean hanten;
	
    /**
     * 等値面表示
     *
     * @param x X座標
     * @param y Y座標
     * @param z Z座標
     * @param nx X方向の要素数
     * @param ny Y方向の要素数
     * @param nz Z方向の要素数
     * @param data データ配列
     * @param value 面を作る値
     * @param tri_pos 三角形の頂点
     * @param normal 頂点の法線
     * @param mode LOG または LINEAR
     */
	public void create_isosurf(float[] x,float[] y,float[] z,int nx,int ny,int nz,float[] data,float value,Vector tri_pos,Vector normal,int mode) {
		// Appends three Point3f per triangle to tri_pos and the three matching Vector3f to normal,
		// after whatever the Vectors already hold. The grid is walked as nz-1 slabs of cells, so
		// with nz below 2 the loop never runs and nothing is added.
		int i, k;
		int[] typeno = new int[15]; // 型no格納
		logOrLinear = mode;

		// 型パターン格納
		init_pattab();

		// X、Y、Z方向の要素数
		dim0 = nx;
		dim1 = ny;
		dim2 = nz;

		// 100次元のデータの時 10000,1000000
		dim01 = dim0*dim1;
		dim012 = dim01*dim2;

		// メモリー確保
		try {
			// f and b each hold one point per x edge and y edge of a z plane: (dim0-1)*dim1 +
			// dim0*(dim1-1) = 2*dim01-dim0-dim1, which is 6 + 6 = 12 for a 3 by 3 plane. m holds
			// one z edge per plane point. If an allocation throws an Exception, the method prints
			// it and returns with nothing added.
			b0 = new Point3f[2*dim01-dim0-dim1];
			for(i = 0;i < b0.length;i++) b0[i] = new Point3f();
			f0 = new Point3f[2*dim01-dim0-dim1];
			for(i = 0;i < f0.length;i++) f0[i] = new Point3f();
			m0 = new Point3f[dim01];
			for(i = 0;i < m0.length;i++) m0[i] = new Point3f();
			b0n = new Vector3f[2*dim01-dim0-dim1];
			for(i = 0;i < b0n.length;i++) b0n[i] = new Vector3f();
			f0n = new Vector3f[2*dim01-dim0-dim1];
			for(i = 0;i < f0n.length;i++) f0n[i] = new Vector3f();
			m0n = new Vector3f[dim01];
			for(i = 0;i < m0n.length;i++) m0n[i] = new Vector3f();
		}catch(Exception e) {System.err.println("MarchingCube/create_isosurf: "+e); return;};

		// X,Y,Z座標
		xp = x;
		yp = y;
		zp = z;

		// 各タイプの個数を数える
		for(i = 0;i < 15;i++) pno[i] = 0;

		int zoffset0;
		// zoffset0 steps through 0, dim01, 2*dim01 and so on, which is the data offset of each
		// slab's lower z plane.
		int zoffset1 = 0;

//////////////////////////////////////////////////////////////////////////
// バッファーの準備
		b = b0;
		// Start with f, b and m pointing at the fresh arrays; f and b trade places after every
		// slab.
		m = m0;
		f = f0;
		bn = b0n;
		mn = m0n;
		fn = f0n;
		
//////////////////////////////////////////////////////////////////////////
// 面トレース
		int ztraced = 0;

    	// Z面方向に等値面作成(0 - dim2-2)
    	for(k=0;k < dim2-1;k++) {
    		// z面のトレース開始位置を移動
    		zoffset0 = zoffset1;
    		zoffset1 = zoffset0+dim01;

    		// 面トレース
    		read1plane(data,value,zoffset0,k,tri_pos,normal);

    		// 前面と奥面のバッファを逆にする
    		tbf = f;
    		// Swap the plane buffers. The upper plane just traced into b is the lower plane of the
    		// next slab, so its stored edge points become f for reuse, and the old f array is
    		// recycled as the next b. The normal buffers are swapped the same way.
    		f = b;
    		b = tbf;
    		
    		tbfn = fn; 
    		fn = bn;
    		bn = tbfn;
    		
    		ztraced = ZTRACED;
    	}
	}

	/**
	 * 目的：1面について面トレースする(dim0,dim1)
	 * 
	 * @param data データ配列
	 * @param lev 渡す値
	 * @param zoff 渡す位置
	 * @param z　渡すz位置
	 */
	private void read1plane(float[] data,float lev,int zoff,int z,Vector tri_pos,Vector normal) {
		// Traces every cell of one slab whose lower plane starts at data offset zoff and whose z
		// index is z. For each cell it finds the crossed edges and takes each edge point and
		// normal from the buffers or by interpolation, then emits the triangles for the cell's
		// type.
		int zoffset0;
		int zoffset1;
		int yoffset0;
		int yoffset1;
   		int c1, c2;
   		int cedge;			// 十字の交わっている辺のフラグ
   		int uedge;			// 結ばれる辺
   		float vdata1 = 0.0f;
   		float vdata2 = 0.0f;
   		byte PlyNo;
   		byte[][] plyedges = null;
   		int[] edge_cnvt = new int[12];
   		int xtraced,ytraced;
   		Point3f v0 = new Point3f();
   		Point3f v1 = new Point3f();
   		Vector3f n0 = new Vector3f();
   		Vector3f n1 = new Vector3f();
   		
		zoffset0 = zoff;
		zoffset1 = zoffset0+dim01;
		// The row mask starts from the field ztraced for the first row and adds YTRACED for later
		// rows.
		ytraced = ztraced;
		yoffset1 = 0;
	
		// Scratch point and normal for each actual edge number 0 to 11, rewritten for every cell;
		// only the crossed edges hold meaningful values.
		Point3f[] edge_array = new Point3f[12];
		Vector3f[] normal_array = new Vector3f[12]; 
		for(int i = 0;i < edge_array.length;i++) {
			edge_array[i] = new Point3f();
			normal_array[i] = new Vector3f();
		}

    	// i runs over rows of cells in y and j over cells in x. yoffset0 = i*dim0 and yoffset1 =
    	// (i+1)*dim0 are the offsets of the cell's two y rows within a plane.
    	for(int i = 0;i < dim1-1;i++) {
    		yoffset0 = yoffset1;
    		yoffset1 += dim0;
			xtraced = ytraced;
    		for(int j = 0;j < dim0-1;j++,xtraced = ytraced|XTRACED) {

    			// 型コード計算(上位に型情報 下位24bitに3bitずつ頂点番号)
    			int pcode = getpcode(data,zoffset0,yoffset0,j,lev);
    			
    			// 上位の型情報のみ取り出す
    			int ptype = (pcode >> 24) & 0x3f;
    			// ptype is the type field of the packed code, bits 24 to 29.
    			pno[ptype]++;
    			
				// 型のチェック
				if(ptype > 14) {
					System.out.println("error ");
					continue;
				}

				// 交差する辺の情報を取り出す
    			cedge = CROSSEDGE[ptype];
    			
    			// 交差する辺が無ければ次へ
        		if(cedge == 0) continue;
        		
//////////////////////////////////////////////////////////////////////////
// 等面を作る
        		
				// 交わっている辺を逐次チェック
				for(int k = 0;k < 12;k++) {
					
					// 1辺に対するフラグマスク
					if((cedge & 1) == 1) {

//////////////////////////////////////////////////////////////////////////
// 辺から交わる面を求める
						// 型コードの下位24bitから頂点番号を抜き出す(3bitづつ)
						c1 = EXTRACT(pcode,UEDGETABLE[k][0]);
						// c1 and c2 are the cell's actual corners at the two ends of canonical
						// edge k: UEDGETABLE gives the canonical corners, and the permutation in
						// pcode maps them. EDGETABLE then turns the actual corner pair into the
						// actual edge number, so corners 1 and 3 give edge 2.
						c2 = EXTRACT(pcode,UEDGETABLE[k][1]);
						
						// 交点情報テーブルの検索
						uedge = EDGETABLE[c1][c2];
						// edge_cnvt maps canonical edge k to actual edge uedge, and addPolygon
						// reads it to find each triangle's points.
						edge_cnvt[k] = uedge;

						// バッファに値があった場合使いまわす
						if(EXTRACT1(xtraced,uedge) != 0) {

							// Within a plane buffer, row i holds its dim0-1 x edges and then its
							// dim0 y edges, so the row starts at i*(2*dim0-1), written here as
							// yoffset0+yoffset0-i. Edge 0 is x edge j of row i, edges 1 and 2 are
							// the y edges at x j and j+1, and edge 3 is the x edge of row i+1.
							// Example with dim0 = 4, i = 1, j = 2: edge 0 is at 9, edge 1 at 12,
							// edge 2 at 13 and edge 3 at 16.
							switch(uedge) {
							case 0:
								copyPoint3f(edge_array[uedge],f[yoffset0+yoffset0-i+j]);
								copyVector3f(normal_array[uedge],fn[yoffset0+yoffset0-i+j]);
								break;
							case 1:
								copyPoint3f(edge_array[uedge],f[dim0-1+yoffset0+yoffset0-i+j]);
								copyVector3f(normal_array[uedge],fn[dim0-1+yoffset0+yoffset0-i+j]);
								break;
							case 2:
								copyPoint3f(edge_array[uedge],f[dim0-1+yoffset0+yoffset0-i+j+1]);
								copyVector3f(normal_array[uedge],fn[dim0-1+yoffset0+yoffset0-i+j+1]);
								break;
							case 3:
								copyPoint3f(edge_array[uedge],f[yoffset0+dim0+yoffset0+dim0-i-1+j]);
								copyVector3f(normal_array[uedge],fn[yoffset0+dim0+yoffset0+dim0-i-1+j]);
								break;
							case 4:
								copyPoint3f(edge_array[uedge],m[yoffset0+j]);
								copyVector3f(normal_array[uedge],m0n[yoffset0+j]);
								break;
							case 5:
								copyPoint3f(edge_array[uedge],m[yoffset0+j+1]);
								copyVector3f(normal_array[uedge],m0n[yoffset0+j+1]);
								break;
							case 6:
								copyPoint3f(edge_array[uedge],m[yoffset1+j]);
								copyVector3f(normal_array[uedge],mn[yoffset1+j]);
								break;
							case 7:
								break;
							case 8:
								copyPoint3f(edge_array[uedge],b[yoffset0+yoffset0-i+j]);
								copyVector3f(normal_array[uedge],bn[yoffset0+yoffset0-i+j]);
								break;
							case 9:
								copyPoint3f(edge_array[uedge],b[dim0-1+yoffset0+yoffset0-i+j]);
								copyVector3f(normal_array[uedge],bn[dim0-1+yoffset0+yoffset0-i+j]);
								break;
							}
						}
						// 新たに値を求める
						else {

							// The point is not stored yet, so get both corners' positions,
							// gradients and data values. The point and the normal are then
							// interpolated with the same weights, so the normal blends the two
							// corner gradients.
							vdata1 = find_offset(data,c1,zoffset0,yoffset0,j,i,z,v0,n0);
							vdata2 = find_offset(data,c2,zoffset0,yoffset0,j,i,z,v1,n1);
							// 等値面頂点を求める
							interpolate(v0,v1,vdata1,vdata2,lev,edge_array[uedge]);
							interpolate(n0,n1,vdata1,vdata2,lev,normal_array[uedge]);
							
							// Store the new point and normal in the slot that the reuse switch
							// reads. Edges 4 to 7 go to m at the four lower corners of the cell,
							// and edges 8 to 11 go to b with the same layout as edges 0 to 3 in f.
							// The next cell in x, the next row, or the next slab after the f/b
							// swap can then copy them.
							switch(uedge) {
							case 0:
								copyPoint3f(f[yoffset0+yoffset0-i+j],edge_array[uedge]);
								copyVector3f(fn[yoffset0+yoffset0-i+j],normal_array[uedge]);
								break;
							case 1:
								copyPoint3f(f[dim0-1+yoffset0+yoffset0-i+j],edge_array[uedge]);
								copyVector3f(fn[dim0-1+yoffset0+yoffset0-i+j],normal_array[uedge]);
								break;
							case 2:
								copyPoint3f(f[dim0-1+yoffset0+yoffset0-i+j+1],edge_array[uedge]);
								copyVector3f(fn[dim0-1+yoffset0+yoffset0-i+j+1],normal_array[uedge]);
								break;
							case 3:
								copyPoint3f(f[yoffset0+dim0+yoffset0+dim0-i-1+j],edge_array[uedge]);
								copyVector3f(fn[yoffset0+dim0+yoffset0+dim0-i-1+j],normal_array[uedge]);
								break;
							case 4:
								copyPoint3f(m[yoffset0+j],edge_array[uedge]);
								copyVector3f(mn[yoffset0+j],normal_array[uedge]);
								break;
							case 5:
								copyPoint3f(m[yoffset0+j+1],edge_array[uedge]);
								copyVector3f(mn[yoffset0+j+1],normal_array[uedge]);
								break;
							case 6:
								copyPoint3f(m[yoffset1+j],edge_array[uedge]);
								copyVector3f(mn[yoffset1+j],normal_array[uedge]);
								break;
							case 7:
								copyPoint3f(m[yoffset1+j+1],edge_array[uedge]);
								copyVector3f(mn[yoffset1+j+1],normal_array[uedge]);
								break;
							case 8:
								copyPoint3f(b[yoffset0+yoffset0-i+j],edge_array[uedge]);
								copyVector3f(bn[yoffset0+yoffset0-i+j],normal_array[uedge]);
								break;
							case 9:
								copyPoint3f(b[dim0-1+yoffset0+yoffset0-i+j],edge_array[uedge]);
								copyVector3f(bn[dim0-1+yoffset0+yoffset0-i+j],normal_array[uedge]);
								break;
							case 10:
								copyPoint3f(b[dim0-1+yoffset0+yoffset0-i+j+1],edge_array[uedge]);
								copyVector3f(bn[dim0-1+yoffset0+yoffset0-i+j+1],normal_array[uedge]);
								break;
							case 11:
								copyPoint3f(b[yoffset0+dim0+yoffset0+dim0-i-1+j],edge_array[uedge]);
								copyVector3f(bn[yoffset0+dim0+yoffset0+dim0-i-1+j],normal_array[uedge]);
								break;
							}
						}
					}
					// Shift so that bit 0 of cedge is the flag for the next canonical edge k.
					cedge = cedge >> 1;
				}
				
//////////////////////////////////////////////////////////////////////////
// マーチングキューブ アルゴリズム(三角形分割)
				switch(ptype) {
				// Pick the triangle table for the type. Type 0 has no crossed edges and never
				// reaches here, and the default case gives no triangles.
				case 1:
					PlyNo = (byte)PlyNo1; plyedges = PLYEDGES1; break;
				case 2:
					PlyNo = (byte)PlyNo2; plyedges = PLYEDGES2; break;
				case 3:
					PlyNo = (byte)PlyNo3; plyedges = PLYEDGES3; break;
				case 4:
					PlyNo = (byte)PlyNo4; plyedges = PLYEDGES4; break;
				case 5:
					PlyNo = (byte)PlyNo5; plyedges = PLYEDGES5; break;
				case 6:
					PlyNo = (byte)PlyNo6; plyedges = PLYEDGES6; break;
				case 7:
					PlyNo = (byte)PlyNo7; plyedges = PLYEDGES7; break;
				case 8:
					PlyNo = (byte)PlyNo8; plyedges = PLYEDGES8; break;
				case 9:
					PlyNo = (byte)PlyNo9; plyedges = PLYEDGES9; break;
				case 10:
					PlyNo = (byte)PlyNo10; plyedges = PLYEDGES10; break;
				case 11:
					PlyNo = (byte)PlyNo11; plyedges = PLYEDGES11; break;
				case 12:
					PlyNo = (byte)PlyNo12; plyedges = PLYEDGES12; break;
				case 13:
					PlyNo = (byte)PlyNo13; plyedges = PLYEDGES13; break;
				case 14:
					PlyNo = (byte)PlyNo14; plyedges = PLYEDGES14; break;
				default:
					PlyNo = 0; break;
				}
				
				// 1Cube内に無効値が入っていたら面を書かない
				float ignore = VolumetricData.meaninglessValue;
				// All eight corners, at the same offsets as in getpcode, must differ from
				// VolumetricData.meaninglessValue, or no triangles are emitted for this cell. Its
				// edge points were still computed and buffered above for use by neighbours.
				if(	data[zoffset0+dim01+yoffset0+dim0+j+1] != ignore && 
					data[zoffset0+dim01+yoffset0+dim0+j] != ignore && 
					data[zoffset0+dim01+yoffset0+j+1] != ignore && 
					data[zoffset0+dim01+yoffset0+j] != ignore && 
					data[zoffset0+yoffset0+dim0+j+1] != ignore && 
					data[zoffset0+yoffset0+dim0+j] != ignore && 
					data[zoffset0+yoffset0+j+1] != ignore && 
					data[zoffset0+yoffset0+j] != ignore) { 

					// Each row of plyedges is one triangle given by canonical edge indices.
					for(int k1 = 0;k1 < PlyNo;k1++) {
						addPolygon(plyedges[k1][0],plyedges[k1][1],plyedges[k1][2],lev,
								edge_cnvt,edge_array,normal_array,tri_pos,normal);
					}
					
					// For complemented cells of types 3, 6 and 7, look at the neighbouring cell
					// across the face holding three of this cell's edge points, and possibly add
					// two more triangles.
					if(hanten && (ptype == 3 || ptype == 6 || ptype == 7)) {
						int xn = j;
						int yn = yoffset0;
						int zn = zoffset0;
						// voffset is the data offset of corner 0, whose coordinates tell which
						// side of the cell the shared face lies on.
						int voffset = xn+yn+zn;
						int e0,e1,e2;
						// e0 to e2 are the actual edges in canonical slots 0, 1 and 2 for type 3,
						// and in slots 2, 5 and 7 otherwise.
						if(ptype == 3) { e0 = edge_cnvt[0]; e1 = edge_cnvt[1]; e2 = edge_cnvt[2]; }
						else { e0 = edge_cnvt[2]; e1 = edge_cnvt[5]; e2 = edge_cnvt[7]; }
						// If the three points share x, the face is normal to x: at corner 0's x
						// the neighbour is at xn-1, otherwise at xn+1. The same test is tried for
						// y, and z is used otherwise, stepping by dim0 or dim01.
						if(sameValue(edge_array[e0].x,edge_array[e1].x) && 
								sameValue(edge_array[e1].x,edge_array[e2].x) && 
								sameValue(edge_array[e0].x,edge_array[e2].x)) {
							if(sameValue(edge_array[e1].x,xp[voffset])) xn--; else xn++;
						}
						else if(sameValue(edge_array[e0].y,edge_array[e1].y) && 
								sameValue(edge_array[e1].y,edge_array[e2].y) && 
								sameValue(edge_array[e0].y,edge_array[e2].y)) {
							if(sameValue(edge_array[e1].y,yp[voffset])) yn = yoffset0-dim0; else yn = yoffset0+dim0;
						}
						else {
							if(sameValue(edge_array[e1].z,zp[voffset])) zn = zoffset0-dim01; else zn = zoffset0+dim01;
						}
						// Classify the neighbour. This call also sets hanten to the neighbour's
						// flag, so the test below reads the neighbour's complement state rather
						// than this cell's.
						int next_ptype = getpcode(data,zn,yn,xn,lev);
						next_ptype = (next_ptype >> 24) & 0x3f;
						if(hanten == false && (next_ptype == 3 || next_ptype == 6 || next_ptype == 7 || next_ptype == 10 || 							next_ptype == 12 || next_ptype == 13)) {
							if(ptype == 3) {
								// Two triangles over canonical edges 0,1,3 and 0,3,2 for type 3,
								// or 2,5,7 and 7,5,10 otherwise, mapped through edge_cnvt like the
								// table rows.
								addPolygon(0,1,3,lev,edge_cnvt,edge_array,normal_array,tri_pos,normal);
								addPolygon(0,3,2,lev,edge_cnvt,edge_array,normal_array,tri_pos,normal);
							}
							else {
								addPolygon(2,5,7,lev,edge_cnvt,edge_array,normal_array,tri_pos,normal);
								addPolygon(7,5,10,lev,edge_cnvt,edge_array,normal_array,tri_pos,normal);
							}
						}
					}
				}
    		}
			ytraced = ztraced|YTRACED;
    	}
	}
	
	// ポリゴンの追加
	private void addPolygon(int i1,int i2,int i3,float v,
			int[] edge_cnvt,Point3f[] edge_array,Vector3f[] normal_array,Vector tri_pos,Vector normal) {
		// Appends one triangle given as three canonical edge indices, mapped through edge_cnvt to
		// this cell's edge points and normals. New Point3f and Vector3f copies are added, so later
		// rewrites of edge_array do not change stored triangles.
		int e1 = edge_cnvt[i1];
		int e2 = edge_cnvt[i2];
		int e3 = edge_cnvt[i3];
		Vector3f n1 = new Vector3f(normal_array[e1]);
		Vector3f n2 = new Vector3f(normal_array[e2]);
		Vector3f n3 = new Vector3f(normal_array[e3]);
		// For a positive level the interpolated gradients are flipped before use; for a zero or
		// negative level they stay as computed.
		if(v > 0.0f) {
			n1.negate();
			n2.negate();
			n3.negate();
		}
		Vector3f vv1 = new Vector3f(edge_array[e1]);
		Vector3f vv2 = new Vector3f(edge_array[e2]);
		Vector3f vv3 = new Vector3f(edge_array[e3]);
		// Face normal from the vertices, (p3-p2) × (p2-p1), computed in place so that vv1 ends up
		// holding it.
		vv3.sub(vv2);
		vv2.sub(vv1);
		vv1.cross(vv3,vv2);
		
		int count = 0;
		// Orientation vote: each vertex normal within 1.2566371 radians of the face normal adds
		// one, each more than 1.8849558 away subtracts one, and those in between do not count.
		// Angles of 0.3, 1.5 and 2.5 give 1 + 0 - 1 = 0.
		if(vv1.angle(n1) < 1.2566371f) count++;
		if(vv1.angle(n2) < 1.2566371f) count++;
		if(vv1.angle(n3) < 1.2566371f) count++;
		if(vv1.angle(n1) > 1.8849558f) count--;
		if(vv1.angle(n2) > 1.8849558f) count--;
		if(vv1.angle(n3) > 1.8849558f) count--;

		// A positive vote stores the points as p1, p3, p2, which reverses the face normal;
		// otherwise they are stored as p1, p2, p3. Normals follow the same order as their points
		// so the two lists stay paired by index.
		if(count >= 1) {
			tri_pos.addElement(new Point3f(edge_array[e1]));
			tri_pos.addElement(new Point3f(edge_array[e3]));
			tri_pos.addElement(new Point3f(edge_array[e2]));
			normal.addElement(n1);
			normal.addElement(n3);
			normal.addElement(n2);
		}
		else {
			tri_pos.addElement(new Point3f(edge_array[e1]));
			tri_pos.addElement(new Point3f(edge_array[e2]));
			tri_pos.addElement(new Point3f(edge_array[e3]));
			normal.addElement(n1);
			normal.addElement(n2);
			normal.addElement(n3);
		}
	}
	
	private boolean sameValue(float v1,float v2) {
		// Equality within an absolute tolerance of 0.00001, used to compare coordinates of
		// computed points.
		if(Math.abs(v1-v2) < 0.00001f) return true;
		else return false;
	}
	
	private boolean isEdge(Point3f p) {
		// Reports whether the point lies at the outer limit on any axis, judged by the first and
		// last entries of xp, yp and zp, and prints the point when it does.
		if(sameValue(p.x,xp[0]) || sameValue(p.x,xp[xp.length-1]) || sameValue(p.y,yp[0]) ||
				sameValue(p.y,yp[yp.length-1]) || sameValue(p.z,zp[0]) || sameValue(p.z,zp[zp.length-1])) { 
			System.out.println(p);
			return true;
		}
		else return false;
	}
	
	// 三角形の法線を求める
	private Vector3f calcFaceNormal(Point3f[] vertices,int n) {
		// Returns the unit normal of the triangle vertices[n] to vertices[n+2], computed as
		// (v2-v1) × (v0-v1) with the cross product written out.
		float A[] = { 
			vertices[n+2].x-vertices[n+1].x,
			vertices[n+2].y-vertices[n+1].y,
			vertices[n+2].z-vertices[n+1].z
		};

		float B[] = { 
			vertices[n+0].x-vertices[n+1].x,
			vertices[n+0].y-vertices[n+1].y,
			vertices[n+0].z-vertices[n+1].z
		};

		float Nx = A[1]*B[2]-A[2]*B[1];
		float Ny = A[2]*B[0]-A[0]*B[2];
		float Nz = A[0]*B[1]-A[1]*B[0];
		Vector3f normal = new Vector3f(Nx,Ny,Nz);
		normal.normalize();

		return normal;
	}

	// 頂点の座標と勾配を求める
	private float find_offset(float[] d,int c,int z0,int y0,int x,int y,int z,Point3f v,Vector3f n) {
        // Returns the data value at corner c of the cell whose lower corner is (x, y, z), writing
        // the corner's coordinates into v and its unit gradient into n. Corner bit 1 adds one in
        // x, bit 2 adds one row in y and bit 4 adds one plane in z, so corner 6 is at
        // z0+dim01+y0+dim0+x. X, Y and Z track the corner's grid indices for the boundary tests.
        int offset = 0;
        int z1 = z0 + dim01;
        int y1 = y0 + dim0;

        int X=x,Y=y,Z=z;

        switch (c) {
        case 0:
            offset = z0 + y0 + x;
            break;

        case 1:
            offset = z0 + y0 + x + 1;
            X=X+1;
            break;

        case 2:
            offset = z0 + y1 + x;
            Y=Y+1;
            break;

        case 3:
            offset = z0 + y1 + x + 1;
            X=X+1;
            Y=Y+1;
            break;

        case 4:
            offset = z1 + y0 + x;
            Z=Z+1;
            break;

        case 5:
            offset = z1 + y0 + x + 1;
            Z=Z+1;
            X=X+1;
            break;

        case 6:
            offset = z1 + y1 + x;
            Z=Z+1;
            Y=Y+1;
            break;

        case 7:
            offset = z1 + y1 + x + 1;
            Z=Z+1;
            Y=Y+1;
            X=X+1;
            break;
        }
        v.x = xp[offset];
        v.y = yp[offset];
        v.z = zp[offset];
       // 中心差分で勾配を求める
         if (X==0)          n.x=2*(d[offset+1]-d[offset]);
         else if(X==dim0-1) n.x=2*(d[offset]-d[offset-1]);
         else               n.x=d[offset+1]-d[offset-1];
         // The gradient uses a central difference of the two neighbours, except at the first or
         // last index, where a one-sided difference is doubled to keep the same scale. For y
         // values 1, 4 and 9 at Y = 0, 1, 2 with dim1 = 3, this gives 6, 8 and 10.
         if (Y==0)          n.y=2*(d[offset+dim0]-d[offset]);
         else if(Y==dim1-1) n.y=2*(d[offset]-d[offset-dim0]);
         else               n.y=d[offset+dim0]-d[offset-dim0];
         if (Z==0)          n.z=2*(d[offset+dim01]-d[offset]);
         else if(Z==dim2-1) n.z=2*(d[offset]-d[offset-dim01]);
         else               n.z=d[offset+dim01]-d[offset-dim01];

        // 単位ベクトル化
        float Gx = n.x;
        float Gy = n.y;
        float Gz = n.z;
        // Scale to unit length; a zero gradient is left as the zero vector instead of being
        // divided by zero.
        float G = Gx*Gx + Gy*Gy + Gz*Gz;
		if(G > 0.0) {
			float H = (float)Math.sqrt(G);
			n.x = Gx/H;
			n.y = Gy/H;
			n.z = Gz/H;
		}

		// 使用するデータ値を返す
        return d[offset];
	}
	
	/**
	 * 目的：辺上の等値面頂点を補間する
	 * 
	 * @param v1 辺の1頂点
	 * @param v2 辺のもう1つの頂点
	 * @param d1 v1のデータ値
	 * @param d2 v2のデータ値
	 * @param lev 等面を作る値
	 * @param vert 面頂点
	 */
	private void interpolate(Point3f v1,Point3f v2,float d1,float d2,float lev,Point3f vert) {
    	// Places the surface point on the edge between v1 and v2, whose data values are d1 and d2.
    	// Both ends and the level go to CrossPoint.get in LOG mode or to CrossPointLinear.get
    	// otherwise, and the result comes back in c.
    	float[] p1 = new float[3];
    	float[] p2 = new float[3];
    	float[] c = new float[3];
    	
    	p1[0] = v1.x;
    	p1[1] = v1.y;
    	p1[2] = v1.z;
    	p2[0] = v2.x;
    	p2[1] = v2.y;
    	p2[2] = v2.z;

    	if(logOrLinear == LOG) CrossPoint.get(d1,d2,lev,p1,p2,c); 
    	else CrossPointLinear.get(d1,d2,lev,p1,p2,c);

    	vert.x = c[0];
    	vert.y = c[1];
    	vert.z = c[2];
	}

	private void interpolate(Vector3f v1,Vector3f v2,float d1,float d2,float lev,Vector3f vert) {
    	// The same blending applied to the two corner gradients, so each edge normal uses the same
    	// weights as its point.
    	float[] p1 = new float[3];
    	float[] p2 = new float[3];
    	float[] c = new float[3];
    	
    	p1[0] = v1.x;
    	p1[1] = v1.y;
    	p1[2] = v1.z;
    	p2[0] = v2.x;
    	p2[1] = v2.y;
    	p2[2] = v2.z;

    	if(logOrLinear == LOG) CrossPoint.get(d1,d2,lev,p1,p2,c); 
    	else CrossPointLinear.get(d1,d2,lev,p1,p2,c);

    	vert.x = c[0];
    	vert.y = c[1];
    	vert.z = c[2];
	}
	
	/**
	 * 目的：方型の1つの頂点に対してデータが境界値またはそれ以上の時は１、それ以下なら０
	 *       その値を8頂点分のビットに格納して型コードを返す
	 * 
	 * @param d データ配列
	 * @param z0 z座標の位置
	 * @param y0 y座標の位置
	 * @param x x座標の位置
	 * @param lev 等値面を作る値
	 * @return 頂点の型コード
	 */
	private int getpcode(float[] d,int z0,int y0,int x,float lev) {
		// Classifies one cell by building an 8-bit code with bit c set when corner c reaches the
		// level. The code is complemented when more than four bits are set, and the pattab entry
		// for it is returned. The corner numbering matches find_offset, so bit c here and corner c
		// there are the same point.
		int code = 0;
		int tcode;
		int sum;
		try {
			// 型情報の初期化
			code = 0;
			sum = 0;
			
			int z1 = z0 + dim01;
			int y1 = y0 + dim0;
	
			// 1頂点ごとの型情報の取得
			tcode = BOUND(d[z1+y1+x+1],lev); code |= tcode; code <<= 1; sum += tcode;
			tcode = BOUND(d[z1+y1+x+0],lev); code |= tcode; code <<= 1; sum += tcode;
			tcode = BOUND(d[z1+y0+x+1],lev); code |= tcode; code <<= 1; sum += tcode;
			tcode = BOUND(d[z1+y0+x+0],lev); code |= tcode; code <<= 1; sum += tcode;
	        tcode = BOUND(d[z0+y1+x+1],lev); code |= tcode; code <<= 1; sum += tcode;
	        tcode = BOUND(d[z0+y1+x+0],lev); code |= tcode; code <<= 1; sum += tcode;
	        tcode = BOUND(d[z0+y0+x+1],lev); code |= tcode; code <<= 1; sum += tcode;
	        tcode = BOUND(d[z0+y0+x+0],lev); code |= tcode; 			sum += tcode;
	        
	        // 裏返しフラグの初期化
	        hanten = false;
	        
	        // 境界値以上の頂点が5個以上なら等値面を反転して作成する
	        if(sum > 4) {
	        	// Complementing leaves at most four set bits. Corners 0 to 5 set give code 63 with
	        	// sum 6, which becomes 192 with hanten true.
	        	code = 255 - code;
	        	hanten = true;
	        }
			
			// 型を一意なコードに変換
			return pattab[code];

		}catch(Exception e) {
			// Any exception, such as an index outside data when a neighbour cell is probed, yields
			// 0. Its type field is 0, so the caller finds no crossed edges.
			return 0;
		}
	}
	
	// 型のテーブル作成
	private void init_pattab() {
		int i;
		// Every code first gets 0xF000000, whose type field is 15, and the PAT tables then
		// overwrite the codes they list; a code listed twice keeps its last value.
		for(i = 0;i <= 255;i++) pattab[i] = 0xF000000;
		for(i = 0;i < PAT0.length;i++) pattab[PAT0[i][0]] = PAT0[i][1];
		for(i = 0;i < PAT1.length;i++) pattab[PAT1[i][0]] = PAT1[i][1];
		for(i = 0;i < PAT2.length;i++) pattab[PAT2[i][0]] = PAT2[i][1];
		for(i = 0;i < PAT3.length;i++) pattab[PAT3[i][0]] = PAT3[i][1];
		for(i = 0;i < PAT4.length;i++) pattab[PAT4[i][0]] = PAT4[i][1];
		for(i = 0;i < PAT5.length;i++) pattab[PAT5[i][0]] = PAT5[i][1];
		for(i = 0;i < PAT6.length;i++) pattab[PAT6[i][0]] = PAT6[i][1];
		for(i = 0;i < PAT7.length;i++) pattab[PAT7[i][0]] = PAT7[i][1];
		for(i = 0;i < PAT8.length;i++) pattab[PAT8[i][0]] = PAT8[i][1];
		for(i = 0;i < PAT9.length;i++) pattab[PAT9[i][0]] = PAT9[i][1];
		for(i = 0;i < PAT10.length;i++) pattab[PAT10[i][0]] = PAT10[i][1];
		for(i = 0;i < PAT11.length;i++) pattab[PAT11[i][0]] = PAT11[i][1];
		for(i = 0;i < PAT12.length;i++) pattab[PAT12[i][0]] = PAT12[i][1];
		for(i = 0;i < PAT13.length;i++) pattab[PAT13[i][0]] = PAT13[i][1];
		for(i = 0;i < PAT14.length;i++) pattab[PAT14[i][0]] = PAT14[i][1];
	}
	
	/**
	 * Copies the components of from into to, leaving the two objects distinct; the destination
	 * comes first in the argument list.
	 */
	private void copyPoint3f(Point3f to,Point3f from) {
		to.x = from.x;
		to.y = from.y;
		to.z = from.z;
	}

	private void copyVector3f(Vector3f to,Vector3f from) {
		to.x = from.x;
		to.y = from.y;
		to.z = from.z;
	}
}
