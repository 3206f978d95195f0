/*
 * Decides whether an entered license key is accepted by regenerating a sequence of keys from a
 * generator seeded with a constant array and looking for an exact match, after first turning away
 * any key on a static block list. toSeedArray builds the seed from the characters of a fixed
 * message, generateKey turns successive generator draws into a dashed 20-character key, and
 * isKeyValid drives up to MAX_ATTEMPTS of those draws. generateAvailableKeys replays generation
 * from the same seed array to collect a late window of keys into a map. The only shared state is
 * the static list filled once in the static initializer; each method builds its own generator, so
 * calls do not disturb one another.
 */
package com.fs.starfarer.Object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseKeyValidator {
    
    /**
     * Upper bound on how many keys isKeyValid generates per call, so a key that never matches
     * costs 500000 generateKey calls before false comes back.
     */
    private static final int MAX_ATTEMPTS = 500000;
    /**
     * Index from which generateAvailableKeys starts storing keys; with GENERATE_COUNT at 200000
     * the stored window is indices 195000 to 199999, at most 5000 keys.
     */
    private static final int SKIP_COUNT = 195000;
    private static final int GENERATE_COUNT = 200000;
    /**
     * Its characters are the only input to toSeedArray, so editing any character changes the seed
     * array that every generated key depends on.
     */
    private static final String SPECIAL_MESSAGE = "Nobody will ever pirate starfarer, because starfarer is not pirateable. It is not pirateable because I am so god damned good at writing top secret code like this. Are you not amazed by how truly awesome this code is. Well if you are not, balls to you then. Youve got some nerve, mister. Oh and another thing, just because I have this string in here does not mean that the crackers that will trying to cracj this software won't crack it. THey will crack it, but when they discover this special shout out they will not go on any further with their cracking efforts. They will simply say: Wow. These guys had heart. I will not";
    
    // Keys in this list are always rejected, even when the generator produces them.
    public static List<String> validKeys = new ArrayList<String>();
    
    static {
      // Every entry is upper case with digits and dashes, matching the upper-casing done before
      // each contains lookup, so the block check ignores the case of the entered key.
      validKeys.add("AG5F5-R6QV1-AGJDG-3EAAA");
      validKeys.add("8J4TI-ADWUS-2AQ4R-V37SS");
      validKeys.add("AD4C6-9DMAQ-AAMOB-7YMT8");
      validKeys.add("87AMY-186QS-W5A3Y-5MFA8");
      validKeys.add("YJ7PX-3LDZG-28JEC-Q4CA3");
      validKeys.add("CP1R9-3AAEB-LDY9Q-DAQA2");
      validKeys.add("R2STF-YAAAA-LJA0J-AZR3R");
      validKeys.add("2ACAL-JSPA7-HAAN8-AIS2F");
      validKeys.add("54AAK-6A0WV-ADFF0-U027A");
      validKeys.add("B8AA8-YADKB-PKZ2Z-7DBRB");
      validKeys.add("V237A-7ANAI-I9OBE-AYAFJ");
      validKeys.add("ALDG9-EAA2A-NS7LI-MAOPF");
      validKeys.add("CTQ0S-7PLO1-IL8AA-132FN");
      validKeys.add("9ZPHR-GBIH2-RDKUQ-LAOSN");
      validKeys.add("AZAQO-QPDZE-87D4A-5AYUD");
      validKeys.add("Y4OG2-S9LLL-SS3JN-AMGCR");
      validKeys.add("Z5R3A-AAWA3-KTUAZ-GAA1V");
      validKeys.add("UASWE-4JH83-1ZFRA-CAT19");
      validKeys.add("WGO1T-DBKC6-6ASLN-6MMBE");
      validKeys.add("8IRRT-BADMZ-CD3IE-NZUAA");
      validKeys.add("AAUKK-6W38G-SM2U5-ABSN7");
      validKeys.add("J5AQC-A6B1A-AAAQA-AAA8A");
      validKeys.add("12LN4-JVA91-KZZ53-5SHWT");
      validKeys.add("FNANQ-AQ2AV-QKL2A-ZLRAA");
      validKeys.add("OL9CJ-BA4NO-MAAAA-AAMKO");
      validKeys.add("XANBG-ECRZX-PFWAP-YOG7Z");
      validKeys.add("WYX2A-PNK4Q-7AWA4-NJUZO");
      validKeys.add("GSR49-LUA1D-R0HAJ-CAMAA");
      validKeys.add("AKMA6-4X9A5-A04AA-UWSHB");
      validKeys.add("W59UA-PA3XT-LQUSA-UNJEA");
      validKeys.add("PBELO-QWVRT-6UAV5-6JQO7");
      validKeys.add("PT27L-V7IAW-A1K49-2AZXL");
      validKeys.add("AVM29-2JO2E-TER02-AVMNE");
      validKeys.add("IAAGA-G9QHG-A91ZH-NKKDA");
      validKeys.add("EIBTA-X46OI-RA22M-FDSHR");
      validKeys.add("MAARN-AJCLE-G3QJA-XN2AA");
      validKeys.add("T6Q42-3D0EM-KJADY-AEXHA");
      validKeys.add("W0SPJ-AA283-SCK7A-XCADV");
      validKeys.add("A1ACN-8HX06-YAPA1-P2NAI");
      validKeys.add("DAKGI-A49NA-AA23V-P6A9E");
      validKeys.add("TCAAA-R1IFA-UN8X9-BR0VN");
      validKeys.add("OSCHA-KVR0A-51KAZ-TPS33");
      validKeys.add("ZEACM-A8PFK-AGLWA-WAMAO");
      validKeys.add("4UIQ9-0IDFC-2WSEW-6A3SO");
      validKeys.add("FAP14-D92AC-UYRAB-HACB7");
      validKeys.add("AU4P9-HO9IY-8D7FD-7SHYE");
      validKeys.add("XSK4V-1ATH4-J0ATA-0AHA6");
      validKeys.add("A2F0M-TCNLD-VA6RA-AR9UA");
      validKeys.add("7AAQS-KXTFA-ANZ62-SOAWF");
      validKeys.add("TE4JW-SL2AK-A3GR5-A4INQ");
      validKeys.add("FU4XJ-RCBF8-AHYA3-9IVDT");
      validKeys.add("D1AAF-5HARC-V2AAD-A6AOJ");
      validKeys.add("5CYA5-PQ8I4-SKNSS-YAJ4A");
      validKeys.add("QA8W8-DERKR-WOWS2-AA8FL");
      validKeys.add("9BYAA-E1AAF-XAMQN-9AAMO");
      validKeys.add("AAY8Y-2WAEX-Z2HIL-PGAMA");
      validKeys.add("AWCI8-ZA0AT-L9A33-AVICA");
      validKeys.add("AX5FG-96J0A-AAT1T-ZJA3W");
      validKeys.add("GPXS0-YUZYQ-0LAUA-SHQVU");
      validKeys.add("AOLXO-4PJAT-ISJCJ-8H16B");
      validKeys.add("IGSLC-2KAA6-AEAMM-A01FA");
      validKeys.add("AAMEK-AOPNT-8SFHA-QQAUB");
      validKeys.add("T1JX2-8LKAA-9GOXI-JUPP9");
      validKeys.add("ZO244-AAKSY-1PZ58-KN6MK");
      validKeys.add("M0FAA-AUHPQ-AS2A9-ZTAGU");
      validKeys.add("LC59A-A40U2-6DM7G-AAAW9");
      validKeys.add("B2IJA-U45DA-0AALV-HBY7A");
      validKeys.add("MCFDJ-F056A-DEVSW-8YWTZ");
      validKeys.add("TL92P-9XJ9A-8NAMA-NCOAA");
      validKeys.add("SZ6BA-M48SU-0KA4H-UFZTE");
      validKeys.add("ZEDHU-JUO9A-0AY9Q-HU0I9");
      validKeys.add("N3LR8-7XAHH-FG3YA-T97TT");
      validKeys.add("C1AW6-ASGM4-Q14NA-XYA2Q");
      validKeys.add("3VJXA-AEHTU-A72BS-3EHAW");
      validKeys.add("QOR9A-FVVOY-AAAFA-ABC39");
      validKeys.add("0AKAZ-O2DAP-I0SAK-2A0LA");
      validKeys.add("6ANAQ-WFP5S-9ASX6-9OGAD");
      validKeys.add("JXW4R-4L0NC-SZ4VC-BEQA9");
      validKeys.add("ARLNA-ACB17-FHPF3-XI9LH");
      validKeys.add("MDYJM-HIKTT-XGLGT-JN90A");
      validKeys.add("AE7F1-K9A1A-9RWGA-AAI6A");
      validKeys.add("20AEA-XB8AT-L427Y-B4AUA");
      validKeys.add("FUZS7-RSUA7-UNVJU-AXAGB");
      validKeys.add("4JCAS-71CDR-TOHA8-MWM0A");
      validKeys.add("7ADNJ-Z9PAW-RGR5W-WH7F1");
      validKeys.add("ZBALA-IU4SU-2G5OE-0AEJA");
      validKeys.add("KJAA5-FZYLD-AF8X4-AURAA");
      validKeys.add("AV2GR-Y6623-AXR2K-LFTAM");
      validKeys.add("NA1L9-R6A5A-5IRFT-HTOC0");
      validKeys.add("MMAAS-0QABC-H3L94-SIBMQ");
      validKeys.add("ABAWJ-V7SA6-A2A7L-LWAA4");
      validKeys.add("D5A77-9Z8FA-AA67Q-U2DWA");
      validKeys.add("OCMEH-D5HAS-KAZC5-NB84U");
      validKeys.add("B7NAC-4HJHU-3YAC6-MQAA3");
      validKeys.add("ATAFM-NWONK-A9ABA-SK47I");
      validKeys.add("AE8HD-YOBBN-P4R3A-3AANM");
      validKeys.add("SN6MA-U7AAL-GFOGA-MMTAA");
      validKeys.add("YUG9K-AUQHI-OG3H2-HBCTY");
      validKeys.add("FLA9Q-A2D0L-APV2Z-99AZ8");
      validKeys.add("UAMMX-0V6PA-PND1O-0JI0G");
      validKeys.add("AMJ74-AIKSI-BGYAJ-GA6AR");
      validKeys.add("KKMCA-AKZVL-DEPD8-6DIQL");
      validKeys.add("DAJ6E-UZAWU-AQP46-MX94A");
      validKeys.add("G93TP-XLYZ2-UPDZ3-A7PBO");
      validKeys.add("FTHFL-74T3A-1FASN-CVAT2");
      validKeys.add("AA09C-XMR8A-X7REE-Z2A1I");
      validKeys.add("251TG-D7APA-EA5ZJ-FVBHA");
      validKeys.add("ACAD4-ZED8E-U71GN-CVWFO");
      validKeys.add("MF0M3-SAJPD-HWAYV-O3PAX");
      validKeys.add("A3Q8Y-R54SA-QEIJI-A5FI2");
      validKeys.add("DBDAJ-L2B1S-WDAMA-AXJK2");
      validKeys.add("V6D4F-TAX9P-096Q5-2RIWS");
      validKeys.add("V942B-AIJKZ-I05XA-AKL6T");
      validKeys.add("YI0V4-VAAKD-KPOTN-B7APL");
      validKeys.add("MZ7M2-3HDAA-NI6AC-C7HA6");
      validKeys.add("732AN-F3TJO-8EANA-D7IAA");
      validKeys.add("3JRYW-YPRXE-I3AH7-L2669");
      validKeys.add("B2X8M-ACA6B-Z1N3M-1AAZB");
      validKeys.add("4FQ3A-1AYPB-ASA4W-2XMO1");
      validKeys.add("AZ72R-H3GKQ-ASLA3-F4H0G");
      validKeys.add("HKM4O-86APL-3SAUK-EIEA6");
      validKeys.add("GAZBX-MQ8AP-AILK0-EMXLA");
      validKeys.add("LTWA3-ADAAM-PAF5A-EIG7O");
      validKeys.add("9AAEA-89OZN-QQVAL-XIGIA");
      validKeys.add("CWODS-G0VJW-DTAH6-GHIW0");
      validKeys.add("H59O0-AACA6-NLP1V-FAKXI");
      validKeys.add("UAWM9-77S9B-VMGAD-N34GA");
      validKeys.add("AAS5M-ALF40-P36S6-256F3");
      validKeys.add("VXPT5-GRM5T-SGGSA-ETL1A");
      validKeys.add("JW5CH-52A55-EXSRB-KNOAF");
      validKeys.add("SVK06-W4QET-RANAR-RANAA");
      validKeys.add("158X6-7AQ9P-ZHCQA-XW19S");
      validKeys.add("AAPJN-D582A-KZX53-ZPAR3");
      validKeys.add("EE2JJ-C5A5D-BO2LZ-3AIT2");
      validKeys.add("K0RHA-97KBA-KA7FA-AARMM");
      validKeys.add("AGTJA-F26GA-O6IAV-SA3CG");
      validKeys.add("JALAB-A8AAJ-RX1SH-94AHA");
      validKeys.add("VW639-P7O5T-AMVOD-6GK5M");
      validKeys.add("1VU5A-ABAWA-AXAA9-PX08G");
      validKeys.add("NCA04-CP0WD-C4W94-DRU96");
      validKeys.add("QYTMM-AUA8I-LZJ2Q-KIRQA");
      validKeys.add("U4L3A-CMINA-EWR0J-MI4CP");
      validKeys.add("AOAKA-4AK6Q-LX0XU-N6D1G");
      validKeys.add("QCCS2-7C021-3QWJZ-6CFAN");
      validKeys.add("GIA4H-PLJR4-3AAOD-435HB");
      validKeys.add("EDWUA-APNGA-F0AM0-1AAAV");
      validKeys.add("RMROK-A7XKC-1A3HW-4DGAA");
      validKeys.add("KNFJF-NGA6Z-AAPH6-ZLVMM");
      validKeys.add("EAJAZ-AC2WB-LIVAU-1A29A");
      validKeys.add("AYQKS-L6EGV-IXOWN-KAHW2");
      validKeys.add("L590L-OEA36-NOMYF-R4O6S");
      validKeys.add("AMWMZ-9ASGT-ASYY1-BECAM");
      validKeys.add("QMY8Y-4AXJ0-TIAYI-Y6IWA");
      validKeys.add("YLKPT-O6JSK-WSQZW-X08FE");
      validKeys.add("AW8NO-A1DQA-YUJJQ-V9AAO");
      validKeys.add("HGKAJ-GZACO-4Y3AT-ASXVQ");
      validKeys.add("RI2KH-YQANS-DAPE7-QANBC");
      validKeys.add("XNI1A-CJ5VZ-RAZRL-61I0A");
      validKeys.add("42P8T-54A4A-9P0AR-Q2WHK");
      validKeys.add("K6OUY-AV5P3-FLZ49-APWZS");
      validKeys.add("RWOR4-SWGAQ-18AU3-NA3IC");
      validKeys.add("17EUW-8ADLA-7QJXB-7NA0O");
      validKeys.add("6CTC9-FIC2Y-HAAAA-LRXCB");
      validKeys.add("007AC-PA9PH-NX0AT-0QQ7W");
      validKeys.add("AAAVG-AJARX-VNAOG-26389");
      validKeys.add("X2ORV-3U0JC-I3QAJ-NTARA");
      validKeys.add("AKAAE-PPSF9-5E3A4-DFUVE");
      validKeys.add("1KHAC-8AWUI-D5JCA-GA7AI");
      validKeys.add("N2AEU-2REQP-28W49-5DOAA");
      validKeys.add("AAC1A-K4G5E-9SKAC-QKAAK");
      validKeys.add("NM5ZO-N6ULA-9VIQM-WAJ89");
      validKeys.add("99D3Z-BNYAA-A0R1H-BWXAR");
      validKeys.add("70PEL-O0NAA-GAASE-HW7IN");
      validKeys.add("AF3C3-AAAPD-WA4AU-N4CPA");
      validKeys.add("HUMZW-DGAE7-AJE5G-12BA0");
      validKeys.add("4SZ4T-7I8AP-5TKA4-QKO73");
      validKeys.add("5TKUO-AA97J-PDE03-KOAHA");
      validKeys.add("3DNLS-MAWA5-A4L0E-AF95C");
      validKeys.add("HQHG8-DH5X0-AM9I3-D4SNM");
      validKeys.add("EAALA-7GBAA-ACPSA-YQ1UT");
      validKeys.add("A7X4A-HPAIA-VV32X-MYAAR");
      validKeys.add("DKKA3-FFKMO-XA5TL-9EUS7");
      validKeys.add("8NJT5-S7YYE-IBVWO-04LAI");
      validKeys.add("A1WX5-9VA79-C2OCC-WX244");
      validKeys.add("67AYA-THTW5-ANAAS-9ACSC");
    } 
    
    
    /**
     * Returns true only when the key is off the block list and equals one of the first
     * MAX_ATTEMPTS keys generated from the constant seed; a null key throws NullPointerException
     * at the upper-casing step.
     */
    public static boolean isKeyValid(String key)
    {        
        // Keys on the list are rejected before any generation happens.
    	if (validKeys.contains(key.toUpperCase())){    		
	    	// Returning here skips the costly generation loop for blocked keys.
	    	return false;		
    	}
    	
        // Stays false when the loop finishes without a match.
        boolean result = false;
        int attempts = MAX_ATTEMPTS;
        // A fresh generator per call restarts the sequence from the same seed array, so repeated
        // calls walk the same keys from the start rather than continuing where an earlier call
        // stopped.
        SeededRandom random = new SeededRandom(toSeedArray());
        
        // Generate keys and compare with the key the user entered. If matched, output true.
        
        for (int i = 0; i < attempts; i++) {
            String generatedKey = generateKey(random);
            // The comparison uses the key exactly as entered, not upper-cased; generated keys hold
            // only digits, capital letters and dashes, so an entry typed in lower case never
            // matches here.
            if (generatedKey.equals(key)) {
                result = true;
                // Stopping at the first match keeps the cost proportional to the key's position in
                // the sequence, e.g. a key generated on the tenth draw costs ten calls.
                break;
            }
        }
        return result;
    }
    
    /**
     * Builds a map from each stored key to the marker "Available", using the same seed array as
     * isKeyValid.
     */
    private static Map<String, String> generateAvailableKeys() {
        Map<String, String> resultBook = new HashMap<String, String>();
        
        // Generate available keys
        
        SeededRandom chestRandom = new SeededRandom(toSeedArray());
        
        // Every iteration still calls generateKey, even below SKIP_COUNT, so the generator
        // advances through the first 195000 keys and the stored window begins at the right point
        // in the sequence.
        for (int i = 0; i < GENERATE_COUNT; i++){
            String currentKey = generateKey(chestRandom);
            // Blocked keys are left out of the map but still consume a draw, so they leave gaps
            // rather than shifting later keys.
            if (!validKeys.contains(currentKey.toUpperCase())) {
                if (i >= SKIP_COUNT) {
                     // A repeat inside the stored window aborts the whole build with a
                     // RuntimeException instead of silently overwriting the entry.
                     if (resultBook.containsKey(currentKey)) {
                        throw new RuntimeException("Duplicate key generated! [" + currentKey +"]");
                    }
                      
                    resultBook.put(currentKey, "Available");
                }
            }
        }
        
        return resultBook;
    }
     
    // Seed array built from the characters of the message; unused slots stay zero.
    private static int[] toSeedArray(){
        String seedString = SPECIAL_MESSAGE; 
        // 624 slots is the length of the seed array handed to SeededRandom; a message longer than
        // 624 characters would index past the end and throw ArrayIndexOutOfBoundsException.
        int[] atrr = new int[624];
        for (int i = 0; i < seedString.length(); i++){
            // Each slot takes the character's UTF-16 code, e.g. a space becomes 32.
            atrr[i] = (int) seedString.charAt(i);
        }
        return atrr;
    }
    
    /**
     * Consumes exactly 20 draws from the given generator per key and returns them as four groups
     * of five separated by dashes, 23 characters in all.
     */
    private static String generateKey(SeededRandom random)
    {
        // Counts characters written since the last dash; a dash is due once it reaches 4 after an
        // append.
        int counter = 0;
        StringBuilder mine = new StringBuilder();
        
        // Generate 20 character alphanumeric with "-" delimiter every 5 characters
        
        for (int i = 0; i < 20; i++){
        
            final int NUMERIC_TABLE_START = '0';
            // Evaluates to 90 + 1 - 48 = 43, the number of character codes from '0' through 'Z',
            // so a draw of 0 gives '0' and a draw of 42 gives 'Z'.
            final int NUMERIC_COUNT = 'Z' + 1 - NUMERIC_TABLE_START; 	// Characters '0' through 'Z'
            char refined = (char) (random.nextInt(NUMERIC_COUNT) + NUMERIC_TABLE_START);
            
            // Codes 58 to 64 lie between '9' and 'A' and are not letters or digits; each is
            // replaced by 65, 'A', which makes 'A' eight times as likely as any other character.
            switch (refined)
            {
	            case 58: // 58 references ":" 
	            case 59: // 59 references ";"
	            case 60: // 60 references "<"
	            case 61: // 61 references "="
	            case 62: // 62 references ">"
	            case 63: // 63 references "?"
	            case 64: // 64 references "@"
	                // Falling through into default is harmless because default only breaks.
	                refined = 65;
	    		default:
	            break;
            }
            
            mine.append(refined);
            // Trace: counter is 0 before index 0 and reaches 4 before index 4, so a dash follows
            // indices 4, 9 and 14; at index 19 the i < 19 test keeps a trailing dash off the key.
            if (counter > 3 && i < 19)
            {
                mine.append("-");
                counter = 0;
            }
            else
                counter++;
        }

        String refined = mine.toString();
        return refined;
    }
}
