package au.jalrara.atnf.rpfits.tools;

/**
 * A header card "ANTENNA N=1 ...". Its value starts at column 9, inside "N=", so the antenna
 * number is read from the line.
 */
public class RPAntCard extends RPCard {

    public RPAntCard(String str) {
        super(str);
    }

    /**
     * The card's place counted from 0: N=1 gives 0.
     */
    public int getN() {
        String number = line.substring(line.indexOf("N=") + 2).trim().split("\\s+")[0];
        return Integer.parseInt(number) - 1;
    }
}
