package ciss.phase_viewer.atomcoord.pmodel;

/**
 * Generators of space groups by their number in the International Tables, used when a CIF gives
 * the number but no symmetry operations. Each entry lists the settings (choices) of the group;
 * the first character of its Hermann-Mauguin symbol is the lattice type. Only the groups below are
 * held.
 */
class GeneratorList {
    private static final String[] CUBIC = {"-x,-y,z", "-x,y,-z", "z,x,y", "y,x,-z", "-x,-y,-z"};
    private static final Object[][] LIST = {
	{1, new Generator("P 1", new String[][] {{}})},
	{2, new Generator("P -1", new String[][] {{"-x,-y,-z"}})},
	{191, new Generator("P 6/m m m", new String[][] {{"-y,x-y,z", "-x,-y,z", "y,x,-z", "-x,-y,-z"}})},
	{194, new Generator("P 63/m m c", new String[][] {{"-y,x-y,z", "-x,-y,z+1/2", "y,x,-z", "-x,-y,-z"}})},
	{221, new Generator("P m -3 m", new String[][] {CUBIC})},
	{225, new Generator("F m -3 m", new String[][] {CUBIC})},
	{227, new Generator("F d -3 m", new String[][] {
		    {"-x,-y+1/2,z+1/2", "-x+1/2,y+1/2,-z", "z,x,y", "y+3/4,x+1/4,-z+3/4", "-x+1/4,-y+1/4,-z+1/4"},
		    {"-x+3/4,-y+1/4,z+1/2", "-x+1/4,y+1/2,-z+3/4", "z,x,y", "y+3/4,x+1/4,-z+1/2", "-x,-y,-z"}})},
	{229, new Generator("I m -3 m", new String[][] {CUBIC})},
    };

    /**
     * @throws PmodelRuntimeException for a group not held
     */
    static Generator getGenerator(int spaceGroupNumber) {
	for (Object[] entry : LIST) {
	    if ((Integer) entry[0] == spaceGroupNumber) return (Generator) entry[1];
	}
	PmodelRuntimeException ex = new PmodelRuntimeException();
	ex.message = "No generators for space group " + spaceGroupNumber + ".";
	throw ex;
    }
}
