/*
 * Holds the HM string and a table of generator strings, one row per choice; toString prints both
 * as Java source for a new Generator call.
 */
package ciss.phase_viewer.atomcoord.pmodel;

class Generator {
    private String HM;
    private String[][] generator;

    Generator(String hm, String[][] generatorTable) {
        HM = hm;
        generator = generatorTable;
    }

    int getNumOfChoice() {
        return generator.length;
    }

    private int getNumOfGenerator() {
        return generator[0].length;
    }

    String getHM() {
        return HM;
    }

    String[] getGenerator(int choice) {
        return generator[choice];
    }

    @Override
    public String toString() {
        String str = "new Generator(\"" + HM + '"' + ", new String[][]";
        final int numChoice = getNumOfChoice();
        final int numGene = getNumOfGenerator();
        str += "{"; // beginning of all
        for (int i = 0; i < numChoice; ++i) {
            if (i != 0) {
                str += ",\n\t\t";
            }
            str += "{"; // beginning of one choice
            for (int j = 0; j < numGene; ++j) {
                if (j != 0) {
                    str += ",";
                }
                str += '"' + generator[i][j] + '"';
            }
            str += "}"; // end of one choice
        }
        str += "})"; // end of all
        return str;
    }

}
