/*
 * Holds one atom's element symbol, a second name that tells apart atoms of the same element, and a
 * fractional position in the unit cell; Cif creates one per row of an atom_site loop. The three
 * constructors chain (symbol and name, then position, then the empty default), and copy() builds a
 * separate instance with its own position array.
 */
package ciss.phase_viewer.atomcoord.pmodel;

import java.util.ArrayList;

/**
 * Atom.java
 *
 * 原子種と座標を保持したクラスです.
 * 同じ元素でも区別するために元素記号ではなく固有の名前<code>alias</code>を持っています.
 * ある単位格子が<code>Atom</code>オブジェクトの<code>ArrayList</code>として与えられます.
 *
 * CIFからの情報の転送, または直接的に書き込むことで初期化されます.
 *
 */
class Atom {
    /**
     * 単位格子内の分率座標.
     */
    double [] position = new double[3];

    /**
     * 元素記号.
     */
    String symbol;

    /**
     * 同じ元素でも区別するためのもの.
     */
    String alias;

    /**
     * Builds one atom with each constructor and prints them; the default one prints null for both
     * names and zeros for the position.
     */
    public static void main (String [] args) {
        double [] pos = {0.125d, 0.200d, 0.375d};
        Atom a = new Atom();
        Atom b = new Atom(pos);
        Atom c = new Atom("Si", "Si", pos);

        ArrayList<Atom> atomList = new ArrayList<Atom>();
        atomList.add(a);
        System.out.println("TEST:" + a);
        System.out.println("TEST:" + b);
        System.out.println("TEST:" + c);
    }

    /**
     * デフォルトのコンストラクタ.
     *
     * 元素記号や座標を設定しない.
     */
    Atom () {
        // nothing to do.
    }
    /**
     * 座標を指定してオブジェクトを生成する.
     *
     * @param pos 座標.
     */
    Atom (double [] pos) {
        this();

        // Copies element by element, so later changes to the caller's array do not move this atom;
        // pos needs at least three entries.
        for (int i = 0; i < 3; i++) {
            position[i] = pos[i];
        }
    }
    /**
     * 元素記号及び同定に必要な情報,
     * 及び座標を指定してインスタンスを生成するためのコンストラクタ.
     *
     * @param sym 元素記号.
     * @param ali 固有の名前.
     * @param pos 座標.
     */
    Atom (String sym, String ali, double [] pos) {
        this(pos);

        symbol = sym;
        alias = ali;
    }

    public String toString () {
        return "(" + symbol + ", " + alias + ") "
            + "[" + position[0] + ", "
            + position[1] + ", "
            + position[2] + "]";
    }
    /**
     * そっくりなインスタンスをコピーする.
     *
     * @return このインスタンスの全ての情報を含んでいる
     * コピーされた新しいインスタンス.
     */
    Atom copy () {
        // The new atom's position array is its own, so editing the copy's coordinates leaves this
        // atom unchanged.
        Atom atom = new Atom();

        atom.symbol = symbol;
        atom.alias = alias;

        for (int i = 0; i < 3; i++) {
            atom.position[i] = position[i];
        }

        return atom;
    }

}
