/*
 * Represents a rational number as an int numerator over an int denominator; the constructor
 * rejects a zero denominator and moves any sign onto the numerator, so the denominator stays
 * positive. reduction divides both parts by their greatest common divisor, and normalize maps the
 * value into the range from 0 up to but not including 1 while keeping the denominator; both return
 * new objects. Static helpers give the greatest common divisor and least common multiple of two or
 * three ints.
 */
package ciss.phase_viewer.atomcoord.pmodel;

/**
 * 整数の分子と分母からなる有理数クラス.
 */
class Fraction {
    int numerator;
    int denominator;

    public static void main (String [] args) {
        Fraction a = new Fraction(7, 17);
        Fraction b = new Fraction(-9, 7);
        Fraction c = new Fraction(12, 27);
        Fraction d = new Fraction(8, 2);
        System.out.println("TEST:" + a + b + c + d);

        b = b.reduction().normalize();
        c = c.reduction();
        d = d.reduction().normalize();

        System.out.println("TEST:" + a + b + c + d);
    }

    Fraction () {
        numerator = 0;
        denominator = 1;
    }
    Fraction (int n, int d) {
        if (d == 0) { PmodelRuntimeException ex = new PmodelRuntimeException (); throw ex; }
        // Moves the sign to the numerator, so (3, -4) is stored as (-3, 4).
        if (d < 0) {
            n = -n;
            d = -d;
        }

        numerator = n;
        denominator = d;
    }

    public String toString () {
        return "(" + numerator + " / " + denominator + ")";
    }
    /**
     * <code>double</code>型の実数にして値を返す.
     */
    public double toDouble () {
        return (double)numerator / denominator;
    }
    /**
     * 約分された有理数を返す
     */
    Fraction reduction () {
        int n = numerator;
        int d = denominator;
        if (d == 0) {
            PmodelRuntimeException ex = new PmodelRuntimeException ();
            throw ex;
        }
        // Zero reduces to 0/1 whatever its denominator was.
        if (n == 0) { return new Fraction(); }

        // The divisor uses the absolute numerator, so the sign survives; 12/27 has divisor 3 and
        // becomes 4/9.
        int tmp = greatestCommonMeasure (Math.abs(n), d);
        n /= tmp;
        d /= tmp;

        return new Fraction (n, d);
    }
    /**
     * Normalize as a fraction between 0 to 1.
     * and always return it as a object.
     */
    Fraction normalize () {
        int n = numerator;
        int d = denominator;

        if (d == 0) {
            PmodelRuntimeException ex = new PmodelRuntimeException ();
            throw ex;
        }
        if (n == 0) { return new Fraction(); }

        // Java's % keeps the sign of the dividend, so a negative remainder is shifted up by d;
        // -9/7 gives -2, then 5, so 5/7, and 4/1 gives 0/1.
        n %= d;
        if (n < 0) { n += d; }

        return new Fraction (n, d);
    }
    /**
     * ユークリッドの互除法による最大公約数の発見（ループ版）
     */
    private static int greatestCommonMeasure2 (int bigger, int smaller) {
        if (bigger < 0) { PmodelRuntimeException ex = new PmodelRuntimeException (); throw ex; }
        if (smaller < 0) { PmodelRuntimeException ex = new PmodelRuntimeException (); throw ex; }

        int temp;
        // Each step replaces the pair by (smaller, bigger % smaller); (27, 12) becomes (12, 3),
        // then (3, 0), giving 3.
        while (smaller != 0) {
            temp = bigger % smaller;
            bigger = smaller;
            smaller = temp;
        }

        return bigger;
    }
    /**
     * ユークリッドの互除法による最大公約数の発見（再帰版）
     */
    private static int greatestCommonMeasure (int bigger, int smaller) {
        if ((bigger < 0) || (smaller < 0)) {
            PmodelRuntimeException ex = new PmodelRuntimeException ();
            throw ex;
        }

        // Swaps arguments so that the larger comes first; gcd(n, 0) is n.
        if (bigger < smaller) {
            return greatestCommonMeasure(smaller, bigger);
        } else if (smaller == 0) {
            return bigger;
        } else {
            return greatestCommonMeasure(smaller, (bigger % smaller));
        }
    }
    /**
     * 3つの数の最大公約数を求める.
     * @param n1 第一の数
     * @param n2 第二の数
     * @param n3 第三の数
     * @return 最大公約数
     */
    private static int greatestCommonMeasure (int n1, int n2, int n3) {
        int temp;
        temp = greatestCommonMeasure(n1, n2);
        // gcd(a, b, c) equals gcd(gcd(a, b), c).
        return greatestCommonMeasure(temp, n3);
    }

    /**
     * 2つの数の最小公倍数を求める.
     * @param n1 第一の数
     * @param n2 第二の数
     * @return 最小公倍数
     */
    static int leastCommonMultiple (int n1, int n2) {
        int temp;
        temp = greatestCommonMeasure(n1, n2);
        if (temp < 0) { PmodelRuntimeException ex = new PmodelRuntimeException (); throw ex; }
        // n1 * n2 is formed before dividing, so the product must fit in an int; for (4, 6) it is
        // 24 / 2 = 12.
        return n1 * n2 / temp;
    }

    static int leastCommonMultiple3 (int n1, int n2, int n3) {
        // Folds pairwise; (2, 3, 4) gives lcm(6, 4) = 12.
        return leastCommonMultiple(leastCommonMultiple(n1, n2), n3);
    }

}
