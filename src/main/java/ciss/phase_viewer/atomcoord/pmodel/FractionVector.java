package ciss.phase_viewer.atomcoord.pmodel;

/**
 * A translation of a symmetry operation: three fractions of the cell vectors.
 */
class FractionVector {
    Fraction[] element = new Fraction[3];

    FractionVector() {
	for (int i = 0; i < 3; i++) element[i] = new Fraction();
    }

    FractionVector(Fraction x, Fraction y, Fraction z) {
	element = new Fraction[] {x, y, z};
    }

    /**
     * @return the matrix times this vector, each element in [0, 1)
     */
    FractionVector rotate(int[][] m) {
	FractionVector r = new FractionVector();
	for (int i = 0; i < 3; i++) {
	    Fraction sum = new Fraction();
	    for (int j = 0; j < 3; j++) sum = plus(sum, new Fraction(m[i][j] * element[j].numerator, element[j].denominator));
	    r.element[i] = sum;
	}
	return r;
    }

    /**
     * @return the sum, each element in [0, 1)
     */
    FractionVector add(FractionVector v) {
	FractionVector r = new FractionVector();
	for (int i = 0; i < 3; i++) r.element[i] = plus(element[i], v.element[i]);
	return r;
    }

    private static Fraction plus(Fraction a, Fraction b) {
	return new Fraction(a.numerator * b.denominator + b.numerator * a.denominator, a.denominator * b.denominator)
	    .reduction().normalize();
    }

    /**
     * @return a copy of the atom moved by this translation, its position folded into [0, 1)
     */
    Atom shift(Atom atom) {
	Atom a = atom.copy();
	for (int i = 0; i < 3; i++) {
	    a.position[i] += element[i].toDouble();
	    a.position[i] -= Math.floor(a.position[i]);
	}
	return a;
    }

    public String toString() {
	return "[" + element[0] + ", " + element[1] + ", " + element[2] + "]";
    }
}
