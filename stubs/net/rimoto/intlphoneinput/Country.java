/*
 * Stand-in for the phone-number widget's country, which no registry here serves: a region and
 * its dial code.
 */
package net.rimoto.intlphoneinput;

public class Country {

    final String region;
    private final int dialCode;

    Country(String region, int dialCode) {
        this.region = region;
        this.dialCode = dialCode;
    }

    /** The dial code. */
    public int getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        return region + " +" + dialCode;
    }
}
