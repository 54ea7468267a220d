/*
 * Identifies an ATCA array configuration from antenna positions. classify_station moves geocentric
 * coordinates into a local west/north frame centred on station W196, rounds them to whole metres
 * and looks them up in a table of station positions. classify_array then joins the station names
 * into a sorted dotted code and looks that up among the named configurations. Both lookup maps are
 * static and shared by all callers. buildConfigurations fills them on first use, whether that
 * comes from the constructor or from either classify method.
 */
package au.jalrara.atnf.rpfits.tools;

import au.jalrara.atnf.rpfits.Antenna;

import java.util.HashMap;
import java.util.Map;

public class RPArrayConfig {
	// Contains ATCA Observatory and station code for use by other classes.

	public static Map configs;
	public static Map stations;

	/**
	 * Builds the shared maps only while configs is still null, so repeated construction reuses
	 * them.
	 */
	public RPArrayConfig() {
		if (configs == null) {
			buildConfigurations();
		}
	}

	/**
	 * Code to classify the array configuration from an RPFITS file
	 */

	private static void buildConfigurations() {
		// configs maps a dotted station code to a configuration name; stations maps a "west.north"
		// whole-metre key to a station name.
		configs = new HashMap();
		stations = new HashMap();

		for (int i = 0; i < arraysStr.length; i++) {
			// Element 0 of each arraysStr row is the configuration name and the rest are its
			// stations. They are copied out because makeCode sorts its argument in place.
			String[] stats = new String[arraysStr[i].length - 1];
			String confName = arraysStr[i][0];
			for (int j = 1; j < arraysStr[i].length; j++) {
				stats[j - 1] = arraysStr[i][j];
			}
			// makeCode drops empty names, so a row with a missing station codes to fewer stations.
			// For example, SPCL1680 becomes W10.W112.W16.W2.W392. If two rows give the same code,
			// put keeps the later row's name.
			String code = makeCode(stats);
			configs.put(code, confName);
		}
		// stationsStr is read as triples of name, west metres and north metres. An unparsable
		// number or an incomplete final triple throws inside the try, and that entry is skipped by
		// the empty catch.
		for (int i = 0; i < stationsStr.length; i += 3) {
			try {
				String sname = stationsStr[i];
				double x = Double.parseDouble(stationsStr[i + 1]);
				double y = Double.parseDouble(stationsStr[i + 2]);
				// Rounds to the nearest metre as floor(v + 0.5); dividing by 1.0 leaves the value
				// unchanged. For example, W2 at 30.612 gives 31, and N5 at (1622.449, 76.531)
				// gives the key "1622.77".
				int w = (int) Math.floor(x / 1.0 + 0.5);
				int n = (int) Math.floor(y / 1.0 + 0.5);
				String stnidx = w + "." + n;
				stations.put(stnidx, sname);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sorts the caller's array in place with String.compareTo, so the order is lexicographic (W10
	 * before W2). It then joins the non-empty names with dots, so input order never changes the
	 * result. A zero-length or all-empty array gives "", and a null element throws
	 * NullPointerException.
	 */
	public static String makeCode(String[] stats) {
		String code = "";
		// bubble sort the list
		for (int i = 0; i < stats.length - 1; i++) {
			for (int j = i + 1; j < stats.length; j++) {
				if (stats[i].compareTo(stats[j]) > 0) {
					String temp = stats[i];
					stats[i] = stats[j];
					stats[j] = temp;
				}
			}
		}
		for (int i = 0; i < stats.length; i++) {
			// Empty names (missing stations) are left out, and the first kept name gets no leading
			// dot.
			if (stats[i].length() > 0) {
				if (code.length() > 0) {
					code = code + "." + stats[i];
				} else {
					code = stats[i];
				}
			}
		}
		return code;
	}

	/**
	 * rotateX and rotateY return the two components of (x, y) rotated by theta radians. Callers
	 * must pass the unrotated pair to both, as classify_station does.
	 */
	public static double rotateX(double x, double y, double theta) {
		double s = Math.sin(theta);
		double c = Math.cos(theta);
		return x * c - y * s;
	}

	public static double rotateY(double x, double y, double theta) {
		double s = Math.sin(theta);
		double c = Math.cos(theta);
		return x * s + y * c;
	}

	/**
	 * Converts degrees to radians with the class's PI constant, so 180 gives PI.
	 */
	public static double deg2rad(double d) {
		return (d / 180.) * PI;
	}

	/**
	 * Classify_station(x,y,z) takes an ATCA/Narrabri antenna location, and returns
	 * the station code/ID.
	 * 
	 * @param x
	 *            - Antenna X location
	 * @param y
	 *            - Antenna Y location
	 * @param z
	 *            - Antenna Z location
	 * @return The station name i.e. "W104" etc, or "Unknown" if no station matches
	 */

	public static String classify_station(double x, double y, double z) {
		if (configs == null) {
			buildConfigurations();
		}
		double xorig;
		double yorig;
		double zorig;
		double alpha;
		double phi;
		// Chooses the datum from Z alone. A Z within StationSlop (1 m) of W196's GDA Z selects the
		// GDA origin, latitude and longitude; any other Z selects the WGS set. The two Z values
		// differ by about 153 m.
		if (Math.abs(z - W196Z_GDA) < StationSlop) {
			xorig = W196X_GDA;
			yorig = W196Y_GDA;
			zorig = W196Z_GDA;
			alpha = deg2rad(W196LNG_GDA);
			phi = deg2rad(W196LAT_GDA);
		} else {
			xorig = W196X_WGS;
			yorig = W196Y_WGS;
			zorig = W196Z_WGS;
			alpha = deg2rad(W196LNG_WGS);
			phi = deg2rad(W196LAT_WGS);
		}
		// Local north and west tangent directions at the origin, allowing for
		// the flattening of the Earth.

		double north_tangent = Math.atan2((1. - Fearth) * Math.cos(phi),
				-Math.sin(phi));
		double west_tangent = alpha - PI / 2.;
		// fixed corrections to the tangent directions
		north_tangent += 0.002464868203794115;
		west_tangent -= 0.0008814999999999999;

		// Positions become offsets from W196 first, so that the rotations act about the origin
		// station.
		x -= xorig;
		y -= yorig;
		z -= zorig;

		// Copies are kept because each rotation needs both input components unchanged while x, y
		// and z are overwritten.
		double x0 = x;
		double y0 = y;
		double z0 = z;
		// inverse rotation about the polar axis
		x = rotateX(x0, y0, -west_tangent);
		y = rotateY(x0, y0, -west_tangent);
		// y0 is refreshed so that the latitude rotation uses the already-rotated y together with
		// the untouched z.
		y0 = y;
		// inverse rotation in latitude
		y = rotateX(y0, z0, -north_tangent);
		z = rotateY(y0, z0, -north_tangent);

		// The origin is station W196, which lies 3000 m along the west arm
		x += 3000.0;
		// Rounds the local west and north offsets to whole metres and forms the same "west.north"
		// key as buildConfigurations. For example, local (1530.8, -0.2) gives floor(1531.3) = 1531
		// and floor(0.3) = 0, so the key "1531.0" finds W100.
		int w = (int) Math.floor(x / 1.0 + 0.5);
		int n = (int) Math.floor(y / 1.0 + 0.5);
		String stnidx = w + "." + n;
		// The rotated z is not part of the key, so only the horizontal position decides the
		// station.
		String station = (String) stations.get(stnidx);
		if (station != null) {
			return station;
		}
		return "Unknown";
	}




	/**
	 * The parameter shadows the static stations map; here it is the caller's list of names, which
	 * makeCode reorders. An unrecognised set is returned as its dotted code instead of a name.
	 */
	public static String classify_array(String[] stations) {
		if (configs == null) {
			buildConfigurations();
		}

		String code = makeCode(stations);
		String array = (String) configs.get(code);
		if (array != null) {
			return array;
		}
		return code; // otherwise return the code for a station list we can't
						// recognise
	}

	/**
	 * Counts the non-null antennas first so the station array has no gaps, then classifies each
	 * antenna in order. An antenna at (0,0,0) gets an empty name, which makeCode drops, so it
	 * counts as a missing station. An unmatched position puts "Unknown" into the code.
	 */
	public static String classify_array(RPScan scan) {
		int antNum = 0;
		int statNum = 0;
		Antenna[] antennas = scan.getAntennas();
		for (int i = 0; i < antennas.length; i++) {
			if (antennas[i] != null) {
				antNum++;
			}
		}
		String[] stations = new String[antNum];
		for (int i = 0; i < antennas.length; i++) {
			if (antennas[i] != null) {
				Antenna ant = antennas[i];
				if (ant.m_x == 0. && ant.m_y == 0. && ant.m_z == 0.) {
					stations[statNum] = "";
				} else
					stations[statNum] = classify_station(ant.m_x, ant.m_y,
							ant.m_z);
				statNum++;
			}
		}
		return classify_array(stations);
	}

	// Constants
	public static final double StationIncrement = 15.306;
	/**
	 * The tolerance on Z that classify_station uses to choose between the GDA and WGS origins.
	 */
	public static final double StationSlop = 1.0;
	public static final double PI = 3.141592653589793;
	public static final double C = 299792500;
	public static final double DishDiam = 22.;
	public static final double NCTBL = 100.;
	public static final double Rearth = 6378137.; // primary ellipsoid of WGS84
	/**
	 * Flattening of the reference ellipsoid, used as (1 - Fearth) when computing the north
	 * tangent.
	 */
	public static final double Fearth = 0.003352810681182319;

	/**
	 * Geocentric X/Y/Z of W196 in metres plus its latitude and longitude in degrees. The set is
	 * given once for WGS and once for GDA.
	 */
	public static final double W196X_WGS =  -4750915.837;
	public static final double W196Y_WGS = 2792906.182;
	public static final double W196Z_WGS = -3200483.747;
	public static final double W196X_GDA = -4750788.667;
	public static final double W196Y_GDA = 2792960.720;
	public static final double W196Z_GDA = -3200637.200;
	public static final double W196LAT_WGS = -30.3128846;
	public static final double W196LNG_WGS =149.5501388;
	public static final double W196LAT_GDA = -30.3144576;
	public static final double W196LNG_GDA = 149.5489798;
	/**
	 * arraysStr lists the stations of each named array configuration;
	 * stationsStr gives each station's position in metres along the west and
	 * north arms.
	 */

	public static final String[][] arraysStr = new String[][] {
		{ "6A", "W4", "W45", "W102", "W173", "W195", "W392" },
		{ "6B", "W2", "W64", "W147", "W182", "W196", "W392" },
		{ "6C", "W0", "W10", "W113", "W140", "W182", "W392" },
		{ "6D", "W8", "W32", "W84", "W168", "W173", "W392" },
		{ "1.5A", "W100", "W110", "W147", "W168", "W196", "W392" },
		{ "1.5B", "W111", "W113", "W163", "W182", "W195", "W392" },
		{ "1.5C", "W98", "W128", "W173", "W190", "W195", "W392" },
		{ "1.5D", "W102", "W109", "W140", "W182", "W196", "W392" },
		{ "750A", "W147", "W163", "W172", "W190", "W195", "W392" },
		{ "750B", "W98", "W109", "W113", "W140", "W148", "W392" },
		{ "750C", "W64", "W84", "W100", "W110", "W113", "W392" },
		{ "750D", "W100", "W102", "W128", "W140", "W147", "W392" },
		{ "EW367", "W104", "W110", "W113", "W124", "W128", "W392" },
		/* West only */{ "EW352", "W102", "W104", "W109", "W112", "W125",
				"W392" },
		/* West only */{ "EW214", "W98", "W102", "W104", "W109", "W112",
				"W392" },
		{ "NS214", "W106", "N2", "N7", "N11", "N14", "W392" },
		{ "H214", "W98", "W104", "W113", "N5", "N14", "W392" },
		{ "H168", "W100", "W104", "W111", "N7", "N11", "W392" },
		{ "H75", "W104", "W106", "W109", "N2", "N5", "W392" },
		{ "122C", "W98", "W100", "W102", "W104", "W106", "W392" },
		{ "375", "W2", "W10", "W14", "W16", "W32", "W392" },
		/* West only */{ "210", "W98", "W100", "W102", "W109", "W112",
				"W392" },
		/* West only */{ "122A", "W0", "W2", "W4", "W6", "W8", "W392" },
		/* West only */{ "122B", "W8", "W10", "W12", "W14", "W16", "W392" },
		{ "6E", "W8", "W32", "W84", "W168", "W172", "W392" },
		{ "6F", "W4", "W45", "W102", "W172", "W195", "W392" },
		{ "6G", "W0", "W111", "W113", "W140", "W182", "W392" },
		{ "6H", "W4", "W100", "W102", "W173", "W195", "W392" },
		{ "6I", "W4", "W10", "W102", "W173", "W195", "W392" },
		{ "1.5E", "W111", "W113", "W163", "W173", "W195", "W392" },
		{ "1.5F", "W109", "W113", "W163", "W173", "W195", "W392" },
		{ "1.5G", "W111", "W113", "W148", "W168", "W195", "W392" },
		{ "750E", "W140", "W147", "W168", "W172", "W182", "W392" },
		{ "244", "W0", "W4", "W8", "W12", "W16", "W392" },
		// Special arrays
		{ "SPECIAL1", "W0", "W10", "W14", "W16", "W45", "W392" },
		{ "SPECIAL2", "W4", "W10", "W14", "W16", "W32", "W392" },
		{ "WBCOR", "W112", "W102", "W104", "W106", "W125", "W392" },
		{ "SPCL6L", "W0", "W10", "W129", "W140", "W182", "W392" },
		{ "SPCL750G", "W98", "W109", "W113", "W140", "W147", "W392" },
		// Arrays with a missing station
		{ "SPCL1680", "W2", "W10", "W16", "", "W112", "W392" },

		// Older configurations
		{ "OLD1117A", "W109", "W111", "W148", "W163", "W182", "" },
		{ "OLD1117B", "W109", "W113", "W148", "W163", "W182", "" },
		{ "OLD1362", "W100", "W110", "W163", "W168", "W189", "" },
		{ "OLD2571A", "W0", "W32", "W110", "W148", "W168", "" },
		{ "OLD2571B", "W0", "W12", "W102", "W147", "W168", "" },
		{ "OLD2112A", "W2", "W84", "W98", "W102", "W140", "" },
		{ "OLD2112B", "W2", "W84", "W98", "W100", "W140", "" },
		{ "OLD3000", "W0", "W10", "W84", "W189", "W196", "" },
		{ "OLD6J", "W0", "W10", "", "W173", "W195", "W392" },
		{ "OLD6K", "W8", "W12", "W102", "W147", "W168", "W392" }, };

	/**
	 * Triples of name, west offset and north offset in metres, read three entries at a time. The N
	 * stations share W106's west offset of 1622.449.
	 */
	public static String stationsStr[] = new String[] { "W0", "0.000", "0",
			"W2", "30.612", "0", "W4", "61.224", "0", "W6", "91.837", "0",
			"W8", "122.449", "0", "W10", "153.061", "0", "W12", "183.673", "0",
			"W14", "214.286", "0", "W16", "244.898", "0", "W32", "489.796",
			"0", "W45", "688.776", "0", "W64", "979.592", "0", "W84",
			"1285.714", "0", "W98", "1500.000", "0", "W100", "1530.612", "0",
			"W102", "1561.224", "0", "W104", "1591.837", "0", "W106",
			"1622.449", "0", "W109", "1668.367", "0", "W110", "1683.673", "0",
			"W111", "1698.980", "0", "W112", "1714.286", "0", "W113",
			"1729.592", "0", "W124", "1897.959", "0", "W125", "1913.265", "0",
			"W128", "1959.184", "0", "W129", "1974.490", "0", "W140",
			"2142.857", "0", "W147", "2250.000", "0", "W148", "2265.306", "0",
			"W163", "2494.898", "0", "W168", "2571.429", "0", "W172",
			"2632.653", "0", "W173", "2647.959", "0", "W182", "2785.714", "0",
			"W189", "2892.857", "0", "W190", "2908.163", "0", "W195",
			"2984.694", "0", "W196", "3000.000", "0", "W392", "6000.000", "0",
			"N2", "1622.449", "30.612", "N5", "1622.449", "76.531", "N7",
			"1622.449", "107.143", "N11", "1622.449", "168.367", "N14",
			"1622.449", "214.286", };

}
