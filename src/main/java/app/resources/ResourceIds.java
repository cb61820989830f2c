/*
 * Holds fixed sets of attribute ID numbers as public static int arrays, plus int constants that
 * name positions inside some of those arrays. A caller pairs a set with one of its own constants
 * to read an entry by name: Attrs7f0400cfTo7f040449[Attrs7f0400cfTo7f040449Index18] gives
 * 2130969659. The class has no methods. Every array runs in strictly ascending order with no value
 * repeated inside it. Every index constant equals the number at the end of its name and falls
 * inside its array's length. Many values recur across sets at different positions, so a constant
 * is valid only for the set its name starts with.
 */
package app.resources;

// Attribute ID sets; each <Set>Index<n> constant is the position of an attribute within that set.
public final class ResourceIds {
    /**
     * Each index constant is a compile-time constant, so javac copies its value into every class
     * that reads it; a changed value reaches those classes only after they are recompiled. This
     * one picks the 25th of the 42 entries of Attrs01010034To7f040426, which is 2130968761.
     */
    public static final int Attrs01010034To7f040426Index24 = 24;
    /**
     * Positions into the 23-entry Attrs7f0400cfTo7f040449 run from 0 to 22. Index 18 reads
     * 2130969659, the same value found at ThemeAttrIds[27] and at position 21 of
     * Attrs010100afTo7f040447.
     */
    public static final int Attrs7f0400cfTo7f040449Index18 = 18;
    /**
     * Attrs01010220 has a single entry, so 0 is its only readable position. The same value,
     * 16843296, sits at position 2 of Attrs010100daTo7f04047d.
     */
    public static final int Attrs01010220Index0 = 0;
    /**
     * The Duplicate constants are declared apart from those of Attrs7f040086To7f040474, but both
     * arrays hold the same two values in the same order. Each pair of constants therefore reads
     * the same entry from either array, as long as the arrays are edited together.
     */
    public static final int Attrs7f040086To7f040474DuplicateIndex1 = 1;
    /**
     * Attrs7f04011aTo7f040124 has ten entries, and its constants cover every position from 0 to 9.
     * Index 7 reads 2130968866, not 2130968865, because the list steps from 2130968862 at position
     * 4 to 2130968864 at position 5.
     */
    public static final int Attrs7f04011aTo7f040124Index7 = 7;
    /**
     * Attrs0101000eTo7f0403c7 is the longest set with named positions: 65 entries, indices 0 to
     * 64. Index 11 reads 2130968692, inside the run of eleven consecutive values, 2130968686 to
     * 2130968696, that fills positions 5 to 15.
     */
    public static final int Attrs0101000eTo7f0403c7Index11 = 11;
    public static final int Attrs01010034To7f040426Index25 = 25;
    public static final int Attrs7f0400cfTo7f040449Index19 = 19;
    public static final int Attrs7f04011aTo7f040124Index8 = 8;
    public static final int Attrs0101000eTo7f0403c7Index12 = 12;
    /**
     * Position 0 of the three-entry Attrs01010034To7f040182 reads 16842804. That value also opens
     * Attrs01010034To7f040426, Attrs01010034To7f040290, Attrs01010034To7f040425,
     * Attrs01010034To01010393 and Attrs01010034To7f040050.
     */
    public static final int Attrs01010034To7f040182Index0 = 0;
    public static final int Attrs01010034To7f040426Index26 = 26;
    public static final int Attrs7f0400cfTo7f040449Index20 = 20;
    /**
     * Positions into the 21-entry Attrs010100d4To7f0403b9 run from 0 to 20. Its entries at
     * positions 1 to 4 are also the first four entries of Attrs010101b7To7f04023c, so for those
     * values index n here matches index n-1 there.
     */
    public static final int Attrs010100d4To7f0403b9Index0 = 0;
    /**
     * Attrs7f040382To7f040385 is just the pair 2130969474 and 2130969477. The same adjacent pair
     * appears inside many larger sets, for example at positions 37 and 38 of
     * Attrs01010034To7f040426, 17 and 18 of Attrs0101011fTo7f040385, and 55 and 56 of
     * Attrs0101000eTo7f0403c7.
     */
    public static final int Attrs7f040382To7f040385Index0 = 0;
    public static final int Attrs7f04011aTo7f040124Index9 = 9;
    public static final int Attrs0101000eTo7f0403c7Index13 = 13;
    public static final int Attrs01010034To7f040182Index1 = 1;
    public static final int Attrs01010034To7f040426Index27 = 27;
    public static final int Attrs7f0400cfTo7f040449Index21 = 21;
    public static final int Attrs010100d4To7f0403b9Index1 = 1;
    public static final int Attrs7f040382To7f040385Index1 = 1;
    public static final int Attrs0101000eTo7f0403c7Index14 = 14;
    public static final int Attrs01010034To7f040182Index2 = 2;
    public static final int Attrs01010034To7f040426Index28 = 28;
    public static final int Attrs7f0400cfTo7f040449Index22 = 22;
    public static final int Attrs010100d4To7f0403b9Index2 = 2;
    public static final int Attrs0101000eTo7f0403c7Index15 = 15;
    public static final int Attrs01010034To7f040426Index29 = 29;
    public static final int Attrs010100d4To7f0403b9Index3 = 3;
    /**
     * Attrs010104b6To7f040290 and Attrs01010034To7f040290 differ only in their first entry. Both
     * hold 16844159 at position 1 and 2130969232 at position 2, so their Index1 and Index2
     * constants select equal values.
     */
    public static final int Attrs010104b6To7f040290Index0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index16 = 16;
    public static final int Attrs01010034To7f040426Index30 = 30;
    /**
     * The two entries of Attrs7f040252To7f040253 are consecutive values, 2130969170 and
     * 2130969171, at positions 0 and 1.
     */
    public static final int Attrs7f040252To7f040253Index0 = 0;
    public static final int Attrs010100d4To7f0403b9Index4 = 4;
    public static final int Attrs010104b6To7f040290Index1 = 1;
    public static final int Attrs0101000eTo7f0403c7Index17 = 17;
    public static final int Attrs01010034To7f040426Index31 = 31;
    public static final int Attrs7f040252To7f040253Index1 = 1;
    public static final int Attrs010100d4To7f0403b9Index5 = 5;
    public static final int Attrs010104b6To7f040290Index2 = 2;
    /**
     * Attrs0101011fTo7f0402d7 has eight entries, and each position from 0 to 7 gets a constant.
     * Index 6 reads 2130968947, the single value of Attrs7f040173.
     */
    public static final int Attrs0101011fTo7f0402d7Index0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index18 = 18;
    /**
     * Attrs0101011fTo7f040385 has 19 entries, with constants from Index0 to Index17. Its positions
     * 13 to 16 hold 2130969374, 2130969376, 2130969377 and 2130969380, the whole of
     * Attrs7f04031eTo7f040324, so Index13 here matches position 0 there.
     */
    public static final int Attrs0101011fTo7f040385Index0 = 0;
    public static final int Attrs01010034To7f040426Index32 = 32;
    public static final int Attrs010100d4To7f0403b9Index6 = 6;
    public static final int Attrs0101011fTo7f0402d7Index1 = 1;
    public static final int Attrs0101000eTo7f0403c7Index19 = 19;
    public static final int Attrs0101011fTo7f040385Index1 = 1;
    public static final int Attrs01010034To7f040426Index33 = 33;
    public static final int Attrs010100d4To7f0403b9Index7 = 7;
    /**
     * Index 0 reads 16842804, the only entry where this set differs from Attrs010104b6To7f040290,
     * whose position 0 holds 16843958.
     */
    public static final int Attrs01010034To7f040290Index0 = 0;
    public static final int Attrs0101011fTo7f0402d7Index2 = 2;
    public static final int Attrs0101000eTo7f0403c7Index20 = 20;
    public static final int Attrs0101011fTo7f040385Index2 = 2;
    public static final int Attrs01010034To7f040426Index34 = 34;
    public static final int Attrs010100d4To7f0403b9Index8 = 8;
    public static final int Attrs01010034To7f040290Index1 = 1;
    public static final int Attrs0101011fTo7f0402d7Index3 = 3;
    public static final int Attrs0101000eTo7f0403c7Index21 = 21;
    public static final int Attrs0101011fTo7f040385Index3 = 3;
    public static final int Attrs01010034To7f040426Index35 = 35;
    public static final int Attrs010100d4To7f0403b9Index9 = 9;
    public static final int Attrs01010034To7f040290Index2 = 2;
    public static final int Attrs0101011fTo7f0402d7Index4 = 4;
    public static final int Attrs0101000eTo7f0403c7Index22 = 22;
    public static final int Attrs0101011fTo7f040385Index4 = 4;
    public static final int Attrs01010034To7f040426Index36 = 36;
    public static final int Attrs010100d4To7f0403b9Index10 = 10;
    public static final int Attrs0101011fTo7f0402d7Index5 = 5;
    public static final int Attrs0101000eTo7f0403c7Index23 = 23;
    public static final int Attrs0101011fTo7f040385Index5 = 5;
    public static final int Attrs01010034To7f040426Index37 = 37;
    public static final int Attrs010100d4To7f0403b9Index11 = 11;
    public static final int Attrs0101011fTo7f0402d7Index6 = 6;
    public static final int Attrs0101000eTo7f0403c7Index24 = 24;
    public static final int Attrs0101011fTo7f040385Index6 = 6;
    public static final int Attrs01010034To7f040426Index39 = 39;
    public static final int Attrs010100d4To7f0403b9Index12 = 12;
    /**
     * Attrs7f040309To7f04043c has three entries. Index 0 reads 2130969353, which also sits at
     * position 8 of Attrs7f040050To7f040321.
     */
    public static final int Attrs7f040309To7f04043cIndex0 = 0;
    public static final int Attrs0101011fTo7f0402d7Index7 = 7;
    public static final int Attrs0101000eTo7f0403c7Index25 = 25;
    public static final int Attrs0101011fTo7f040385Index7 = 7;
    public static final int Attrs01010034To7f040426Index40 = 40;
    public static final int Attrs010100d4To7f0403b9Index13 = 13;
    public static final int Attrs7f040309To7f04043cIndex1 = 1;
    public static final int Attrs0101000eTo7f0403c7Index26 = 26;
    public static final int Attrs0101011fTo7f040385Index8 = 8;
    public static final int Attrs01010034To7f040426Index41 = 41;
    public static final int Attrs010100d4To7f0403b9Index14 = 14;
    public static final int Attrs7f040309To7f04043cIndex2 = 2;
    public static final int Attrs0101000eTo7f0403c7Index27 = 27;
    public static final int Attrs0101011fTo7f040385Index9 = 9;
    public static final int Attrs010100d4To7f0403b9Index15 = 15;
    public static final int Attrs0101000eTo7f0403c7Index28 = 28;
    public static final int Attrs0101011fTo7f040385Index10 = 10;
    /**
     * Attrs7f04009eTo7f040396 has seven entries, indices 0 to 6. The value 2130969472 sits at
     * position 4 here but at position 1 of Attrs7f04009dTo7f040396, which shows why constants must
     * not be swapped between sets.
     */
    public static final int Attrs7f04009eTo7f040396Index0 = 0;
    public static final int Attrs010100d4To7f0403b9Index16 = 16;
    public static final int Attrs0101000eTo7f0403c7Index29 = 29;
    public static final int Attrs0101011fTo7f040385Index11 = 11;
    public static final int Attrs7f04009eTo7f040396Index1 = 1;
    public static final int Attrs010100d4To7f0403b9Index19 = 19;
    public static final int Attrs0101000eTo7f0403c7Index30 = 30;
    public static final int Attrs0101011fTo7f040385Index12 = 12;
    public static final int Attrs7f04009eTo7f040396Index2 = 2;
    public static final int Attrs010100d4To7f0403b9Index20 = 20;
    public static final int Attrs0101000eTo7f0403c7Index31 = 31;
    public static final int Attrs0101011fTo7f040385Index13 = 13;
    public static final int Attrs7f04009eTo7f040396Index3 = 3;
    /**
     * Index 0 of Attrs7f04005cTo7f04005d reads 2130968668, which is also the only entry of
     * Attrs7f04005c; that one-entry set has its own Attrs7f04005cIndex0.
     */
    public static final int Attrs7f04005cTo7f04005dIndex0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index32 = 32;
    public static final int Attrs0101011fTo7f040385Index14 = 14;
    public static final int Attrs7f04009eTo7f040396Index4 = 4;
    public static final int Attrs7f04005cTo7f04005dIndex1 = 1;
    /**
     * Attrs7f04009dTo7f040396 has three entries. Its Index2 reads 2130969494, the last value in
     * both this set and Attrs7f04009eTo7f040396, where the same value is reached with Index6.
     */
    public static final int Attrs7f04009dTo7f040396Index0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index33 = 33;
    public static final int Attrs0101011fTo7f040385Index15 = 15;
    public static final int Attrs7f04009eTo7f040396Index5 = 5;
    public static final int Attrs7f04009dTo7f040396Index1 = 1;
    public static final int Attrs0101000eTo7f0403c7Index34 = 34;
    public static final int Attrs0101011fTo7f040385Index16 = 16;
    public static final int Attrs7f04009eTo7f040396Index6 = 6;
    public static final int Attrs7f04009dTo7f040396Index2 = 2;
    public static final int Attrs0101000eTo7f0403c7Index35 = 35;
    public static final int Attrs0101011fTo7f040385Index17 = 17;
    /**
     * Attrs7f04005c holds one value, so this is its only readable position.
     */
    public static final int Attrs7f04005cIndex0 = 0;
    /**
     * Attrs01010095To7f040425 has 16 entries, with constants for 0 to 10, 12 and 14. Its positions
     * 12 to 15 hold 2130969055, 2130969064, 2130969588 and 2130969637. In Attrs01010034To7f040425
     * the same values sit at positions 16, 17, 20 and 21.
     */
    public static final int Attrs01010095To7f040425Index0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index36 = 36;
    /**
     * Attrs0101020dTo7f040491 has ten entries, with constants for 1 to 4 and 6 to 9. Positions 1
     * to 4 hold the consecutive values 2130968887 to 2130968890, and Index6 reads 2130969430.
     */
    public static final int Attrs0101020dTo7f040491Index1 = 1;
    public static final int Attrs01010095To7f040425Index1 = 1;
    public static final int Attrs0101000eTo7f0403c7Index37 = 37;
    /**
     * Attrs7f0400c0To7f0400c3 holds 2130968768 and 2130968771, so its two constants reach every
     * entry.
     */
    public static final int Attrs7f0400c0To7f0400c3Index0 = 0;
    /**
     * Attrs7f040236To7f040291 holds 2130969142 at position 0 and 2130969233 at position 1.
     */
    public static final int Attrs7f040236To7f040291Index0 = 0;
    public static final int Attrs0101020dTo7f040491Index2 = 2;
    public static final int Attrs01010095To7f040425Index2 = 2;
    public static final int Attrs0101000eTo7f0403c7Index38 = 38;
    public static final int Attrs7f0400c0To7f0400c3Index1 = 1;
    public static final int Attrs7f040236To7f040291Index1 = 1;
    public static final int Attrs0101020dTo7f040491Index3 = 3;
    public static final int Attrs01010095To7f040425Index3 = 3;
    public static final int Attrs0101000eTo7f0403c7Index39 = 39;
    /**
     * Positions 0 to 6 of Attrs01010034To7f040426 hold the smaller values, 16842804 to 16843237.
     * The larger values, from 2130968735 on, begin at position 7.
     */
    public static final int Attrs01010034To7f040426Index0 = 0;
    public static final int Attrs0101020dTo7f040491Index4 = 4;
    public static final int Attrs01010095To7f040425Index4 = 4;
    public static final int Attrs0101000eTo7f0403c7Index40 = 40;
    public static final int Attrs01010034To7f040426Index1 = 1;
    /**
     * Attrs7f0400c1To7f040381 has three entries. Its Index1 reads 2130969293, the single value of
     * Attrs7f0402cd, which is reached there through Attrs7f0402cdIndex0.
     */
    public static final int Attrs7f0400c1To7f040381Index0 = 0;
    public static final int Attrs0101020dTo7f040491Index6 = 6;
    public static final int Attrs01010095To7f040425Index5 = 5;
    public static final int Attrs0101000eTo7f0403c7Index41 = 41;
    public static final int Attrs01010034To7f040426Index3 = 3;
    public static final int Attrs7f0400c1To7f040381Index1 = 1;
    public static final int Attrs0101020dTo7f040491Index7 = 7;
    public static final int Attrs01010095To7f040425Index6 = 6;
    public static final int Attrs0101000eTo7f0403c7Index42 = 42;
    public static final int Attrs01010034To7f040426Index4 = 4;
    public static final int Attrs7f0400c1To7f040381Index2 = 2;
    /**
     * Attrs01010109To7f0401eb holds 16843017, 16843264 and 2130969067, so Index2 reads the one
     * larger value.
     */
    public static final int Attrs01010109To7f0401ebIndex0 = 0;
    public static final int Attrs0101020dTo7f040491Index8 = 8;
    public static final int Attrs01010095To7f040425Index7 = 7;
    public static final int Attrs0101000eTo7f0403c7Index43 = 43;
    public static final int Attrs01010034To7f040426Index5 = 5;
    public static final int Attrs01010109To7f0401ebIndex1 = 1;
    public static final int Attrs0101020dTo7f040491Index9 = 9;
    public static final int Attrs01010095To7f040425Index8 = 8;
    public static final int Attrs0101000eTo7f0403c7Index44 = 44;
    public static final int Attrs01010034To7f040426Index6 = 6;
    /**
     * Index 0 opens a run of three consecutive values, 2130968783 to 2130968785, at positions 0 to
     * 2 of Attrs7f0400cfTo7f040449.
     */
    public static final int Attrs7f0400cfTo7f040449Index0 = 0;
    public static final int Attrs01010109To7f0401ebIndex2 = 2;
    public static final int Attrs01010095To7f040425Index9 = 9;
    public static final int Attrs0101000eTo7f0403c7Index45 = 45;
    public static final int Attrs01010034To7f040426Index7 = 7;
    public static final int Attrs7f0400cfTo7f040449Index1 = 1;
    /**
     * Attrs010101b7To7f04023c has ten entries, and a constant exists for every position from 0 to
     * 9. Positions 0 to 3 hold the four consecutive values 16843191 to 16843194.
     */
    public static final int Attrs010101b7To7f04023cIndex0 = 0;
    public static final int Attrs01010095To7f040425Index10 = 10;
    public static final int Attrs0101000eTo7f0403c7Index46 = 46;
    public static final int Attrs01010034To7f040426Index8 = 8;
    public static final int Attrs7f0400cfTo7f040449Index2 = 2;
    public static final int Attrs010101b7To7f04023cIndex1 = 1;
    /**
     * Attrs7f0402cd holds only 2130969293, so 0 is its only readable position.
     */
    public static final int Attrs7f0402cdIndex0 = 0;
    public static final int Attrs01010095To7f040425Index12 = 12;
    public static final int Attrs0101000eTo7f0403c7Index47 = 47;
    /**
     * PopupAttrIds has eight entries, and PopupAttrIdsIndex0 to PopupAttrIdsIndex7 name every one.
     * Index3 reads 2130968947, the first of the larger values, which follows three smaller ones.
     */
    public static final int PopupAttrIdsIndex0 = 0;
    public static final int Attrs01010034To7f040426Index9 = 9;
    public static final int Attrs7f0400cfTo7f040449Index3 = 3;
    public static final int Attrs010101b7To7f04023cIndex2 = 2;
    public static final int Attrs01010095To7f040425Index14 = 14;
    public static final int Attrs0101000eTo7f0403c7Index48 = 48;
    public static final int PopupAttrIdsIndex1 = 1;
    public static final int Attrs01010034To7f040426Index10 = 10;
    public static final int Attrs7f0400cfTo7f040449Index4 = 4;
    public static final int Attrs010101b7To7f04023cIndex3 = 3;
    public static final int Attrs0101000eTo7f0403c7Index49 = 49;
    public static final int PopupAttrIdsIndex2 = 2;
    public static final int Attrs01010034To7f040426Index11 = 11;
    public static final int Attrs7f0400cfTo7f040449Index5 = 5;
    public static final int Attrs010101b7To7f04023cIndex4 = 4;
    /**
     * Attrs7f040420 holds only 2130969632.
     */
    public static final int Attrs7f040420Index0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index50 = 50;
    public static final int PopupAttrIdsIndex3 = 3;
    public static final int Attrs01010034To7f040426Index12 = 12;
    public static final int Attrs7f0400cfTo7f040449Index6 = 6;
    public static final int Attrs010101b7To7f04023cIndex5 = 5;
    public static final int Attrs0101000eTo7f0403c7Index51 = 51;
    public static final int PopupAttrIdsIndex4 = 4;
    public static final int Attrs01010034To7f040426Index13 = 13;
    public static final int Attrs7f0400cfTo7f040449Index7 = 7;
    public static final int Attrs010101b7To7f04023cIndex6 = 6;
    /**
     * Index 0 reads 16842766, which also opens Attrs0101000eTo7f040473, Attrs0101000eTo010101e0
     * and Attrs0101000eTo7f04045a.
     */
    public static final int Attrs0101000eTo7f0403c7Index0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index52 = 52;
    public static final int PopupAttrIdsIndex5 = 5;
    public static final int Attrs01010034To7f040426Index14 = 14;
    public static final int Attrs7f0400cfTo7f040449Index8 = 8;
    public static final int Attrs010101b7To7f04023cIndex7 = 7;
    /**
     * Attrs7f040063 holds only 2130968675.
     */
    public static final int Attrs7f040063Index0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index1 = 1;
    public static final int Attrs0101000eTo7f0403c7Index53 = 53;
    public static final int PopupAttrIdsIndex6 = 6;
    public static final int Attrs01010034To7f040426Index15 = 15;
    public static final int Attrs7f0400cfTo7f040449Index9 = 9;
    public static final int Attrs010101b7To7f04023cIndex8 = 8;
    public static final int Attrs0101000eTo7f0403c7Index2 = 2;
    public static final int Attrs0101000eTo7f0403c7Index54 = 54;
    public static final int PopupAttrIdsIndex7 = 7;
    public static final int Attrs01010034To7f040426Index16 = 16;
    public static final int Attrs7f0400cfTo7f040449Index10 = 10;
    public static final int Attrs010101b7To7f04023cIndex9 = 9;
    public static final int Attrs0101000eTo7f0403c7Index3 = 3;
    /**
     * Index 57 reads 2130969514, the first of five consecutive values, 2130969514 to 2130969518,
     * at positions 57 to 61.
     */
    public static final int Attrs0101000eTo7f0403c7Index57 = 57;
    public static final int Attrs01010034To7f040426Index17 = 17;
    public static final int Attrs7f0400cfTo7f040449Index11 = 11;
    /**
     * Index 0 reads 2130968858, which starts five consecutive values at positions 0 to 4 of
     * Attrs7f04011aTo7f040124.
     */
    public static final int Attrs7f04011aTo7f040124Index0 = 0;
    public static final int Attrs0101000eTo7f0403c7Index4 = 4;
    public static final int Attrs0101000eTo7f0403c7Index58 = 58;
    public static final int Attrs01010034To7f040426Index18 = 18;
    public static final int Attrs7f0400cfTo7f040449Index12 = 12;
    public static final int Attrs7f04011aTo7f040124Index1 = 1;
    public static final int Attrs0101000eTo7f0403c7Index5 = 5;
    public static final int Attrs0101000eTo7f0403c7Index59 = 59;
    /**
     * SpinnerAttrIds holds three consecutive values, so SpinnerAttrIdsIndex2 reads 2130969228,
     * which is 2130969226 plus 2.
     */
    public static final int SpinnerAttrIdsIndex0 = 0;
    public static final int Attrs01010034To7f040426Index19 = 19;
    public static final int Attrs7f0400cfTo7f040449Index13 = 13;
    /**
     * Index 0 reads 2130968710. Index 1 reads 2130969716, which is also the single value of
     * Attrs7f040474.
     */
    public static final int Attrs7f040086To7f040474Index0 = 0;
    public static final int Attrs7f04011aTo7f040124Index2 = 2;
    public static final int Attrs0101000eTo7f0403c7Index6 = 6;
    public static final int Attrs0101000eTo7f0403c7Index60 = 60;
    public static final int SpinnerAttrIdsIndex1 = 1;
    public static final int Attrs01010034To7f040426Index20 = 20;
    public static final int Attrs7f0400cfTo7f040449Index14 = 14;
    public static final int Attrs7f040086To7f040474Index1 = 1;
    public static final int Attrs7f04011aTo7f040124Index3 = 3;
    public static final int Attrs0101000eTo7f0403c7Index7 = 7;
    public static final int Attrs0101000eTo7f0403c7Index61 = 61;
    public static final int SpinnerAttrIdsIndex2 = 2;
    public static final int Attrs01010034To7f040426Index21 = 21;
    public static final int Attrs7f0400cfTo7f040449Index15 = 15;
    public static final int Attrs7f04011aTo7f040124Index4 = 4;
    public static final int Attrs0101000eTo7f0403c7Index8 = 8;
    public static final int Attrs0101000eTo7f0403c7Index62 = 62;
    public static final int Attrs01010034To7f040426Index22 = 22;
    public static final int Attrs7f0400cfTo7f040449Index16 = 16;
    public static final int Attrs7f04011aTo7f040124Index5 = 5;
    public static final int Attrs0101000eTo7f0403c7Index9 = 9;
    public static final int Attrs0101000eTo7f0403c7Index63 = 63;
    public static final int Attrs01010034To7f040426Index23 = 23;
    public static final int Attrs7f0400cfTo7f040449Index17 = 17;
    /**
     * This gives the same value, 2130968710, as Attrs7f040086To7f040474Index0, because the two
     * arrays hold identical contents.
     */
    public static final int Attrs7f040086To7f040474DuplicateIndex0 = 0;
    public static final int Attrs7f04011aTo7f040124Index6 = 6;
    public static final int Attrs0101000eTo7f0403c7Index10 = 10;
    /**
     * Index 64 is the last position of Attrs0101000eTo7f0403c7 and reads 2130969543. Any higher
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static final int Attrs0101000eTo7f0403c7Index64 = 64;
    /**
     * Array fields are not compile-time constants: each is built once when the class initializes,
     * and every reader sees that one shared array object. This set holds 29 ascending values with
     * no index constants. It contains five of the six values of TextAppearanceAttrIds, all but
     * 2130968779. Its positions 3 to 8 hold the six consecutive values that also fill positions 5
     * to 10 of Attrs010100afTo7f040447.
     */
    public static final int[] ThemeAttrIds = new int[]{
            2130968647,
            2130968654,
            2130968655,
            2130968841,
            2130968842,
            2130968843,
            2130968844,
            2130968845,
            2130968846,
            2130968884,
            2130968908,
            2130968909,
            2130968947,
            2130969076,
            2130969083,
            2130969089,
            2130969090,
            2130969094,
            2130969108,
            2130969131,
            2130969251,
            2130969354,
            2130969405,
            2130969424,
            2130969425,
            2130969536,
            2130969540,
            2130969659,
            2130969672
    };
    /**
     * One-entry set. Its value, 16842931, is also position 0 of Attrs010100b3To7f040288,
     * Attrs010100b3To01010181 and Attrs010100b3To7f040451.
     */
    public static final int[] ToolbarAttrIds = new int[]{
            16842931
    };
    /**
     * One-entry set. Its value, 16843071, also appears at position 0 of Attrs0101013fTo7f040115
     * and at position 3 of Attrs0101000eTo7f0403c7.
     */
    public static final int[] ButtonAttrIds = new int[]{
            16843071
    };
    /**
     * Zero-length set: its length is 0, a loop over it runs no times, and reading any index, even
     * 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] EmptyAttrIds = new int[]{};
    /**
     * Six ascending values. 2130968647 and 2130968654 at positions 0 and 1 are also positions 0
     * and 1 of ThemeAttrIds, so the first two indices agree between the sets while the later ones
     * do not.
     */
    public static final int[] TextAppearanceAttrIds = new int[]{
            2130968647,
            2130968654,
            2130968779,
            2130969076,
            2130969540,
            2130969672
    };
    /**
     * Two entries, so only positions 0 and 1 are readable, and no constant names them.
     */
    public static final int[] SwitchAttrIds = new int[]{
            2130968973,
            2130969114
    };
    /**
     * Eight entries: one smaller value, 16842994, at position 0, then seven larger ones. The
     * consecutive pairs 2130968705, 2130968706 and 2130969239, 2130969240 fill positions 1 to 4.
     */
    public static final int[] SearchViewAttrIds = new int[]{
            16842994,
            2130968705,
            2130968706,
            2130969239,
            2130969240,
            2130969350,
            2130969489,
            2130969491
    };
    /**
     * Holds the same six values in the same order as Attrs0101011cTo0101030d. They are still two
     * arrays, so == between them is false while java.util.Arrays.equals is true, and an edit to
     * one does not reach the other.
     */
    public static final int[] ColorAttrIds = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * Two entries. 16843161 at position 1 is also the only value of Attrs01010199 and position 0
     * of DrawerAttrIds. 16842960 opens Attrs010100d0To7f040106, Attrs010100d0To7f040461 and
     * Attrs010100d0To010100f3.
     */
    public static final int[] CompoundButtonAttrIds = new int[]{
            16842960,
            16843161
    };
    /**
     * Four entries. The last three, 16843849 to 16843851, are consecutive values at positions 1 to
     * 3.
     */
    public static final int[] DrawerAttrIds = new int[]{
            16843161,
            16843849,
            16843850,
            16843851
    };
    /**
     * The split between the smaller and larger values falls between positions 2 and 3. The two
     * consecutive values 2130969229 and 2130969230 sit at positions 5 and 6, reached through
     * PopupAttrIdsIndex5 and PopupAttrIdsIndex6.
     */
    public static final int[] PopupAttrIds = new int[]{
            16842964,
            16843919,
            16844096,
            2130968947,
            2130968974,
            2130969229,
            2130969230,
            2130969526
    };
    /**
     * Four ascending values with one gap: positions 1 and 2 hold 2130969521 and 2130969523.
     */
    public static final int[] ProgressAttrIds = new int[]{
            2130969520,
            2130969521,
            2130969523,
            2130969524
    };
    /**
     * Three consecutive values read through SpinnerAttrIdsIndex0 to SpinnerAttrIdsIndex2. Index 3
     * or higher throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] SpinnerAttrIds = new int[]{
            2130969226,
            2130969227,
            2130969228
    };
    /**
     * Four entries: one smaller value, then three larger ones, of which the last two are
     * consecutive.
     */
    public static final int[] FontAttrIds = new int[]{
            16843033,
            2130969511,
            2130969657,
            2130969658
    };
    /**
     * 16843074 at position 0 also appears at position 2 of Attrs01010124To7f04045d. The other
     * three entries are the consecutive values 2130969653 to 2130969655.
     */
    public static final int[] ViewAttrIds = new int[]{
            16843074,
            2130969653,
            2130969654,
            2130969655
    };
    /**
     * Seven entries, all from the smaller band. Positions 1 to 4 are the consecutive values
     * 16843117 to 16843120, and positions 5 and 6 are 16843666 and 16843667.
     */
    public static final int[] Attrs01010034To01010393 = new int[]{
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    /**
     * 22 entries. It shares 2130969055, 2130969064, 2130969588 and 2130969637 with
     * Attrs01010095To7f040425, but at positions 16, 17, 20 and 21 rather than 12 to 15, so that
     * set's constants do not apply here.
     */
    public static final int[] Attrs01010034To7f040425 = new int[]{
            16842804,
            2130968641,
            2130968642,
            2130968643,
            2130968644,
            2130968645,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968930,
            2130968931,
            2130968932,
            2130968933,
            2130968951,
            2130969021,
            2130969055,
            2130969064,
            2130969158,
            2130969232,
            2130969588,
            2130969637
    };
    /**
     * At 127 entries, the largest set here, and it has no index constants, so positions are
     * counted by hand. For example, position 2 is 2130968576 and position 126, the last, is
     * 2130969742. Only positions 0 and 1 hold smaller values.
     */
    public static final int[] Attrs01010057To7f04048e = new int[]{
            16842839,
            16842926,
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968613,
            2130968619,
            2130968620,
            2130968621,
            2130968622,
            2130968640,
            2130968680,
            2130968698,
            2130968699,
            2130968700,
            2130968701,
            2130968702,
            2130968708,
            2130968709,
            2130968732,
            2130968741,
            2130968793,
            2130968794,
            2130968795,
            2130968797,
            2130968798,
            2130968799,
            2130968800,
            2130968817,
            2130968819,
            2130968830,
            2130968856,
            2130968899,
            2130968904,
            2130968905,
            2130968911,
            2130968916,
            2130968937,
            2130968939,
            2130968943,
            2130968944,
            2130968946,
            2130969089,
            2130969106,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969241,
            2130969242,
            2130969243,
            2130969244,
            2130969245,
            2130969246,
            2130969247,
            2130969248,
            2130969249,
            2130969381,
            2130969382,
            2130969383,
            2130969404,
            2130969406,
            2130969429,
            2130969431,
            2130969432,
            2130969433,
            2130969463,
            2130969468,
            2130969470,
            2130969471,
            2130969504,
            2130969505,
            2130969552,
            2130969611,
            2130969613,
            2130969614,
            2130969615,
            2130969617,
            2130969618,
            2130969619,
            2130969620,
            2130969626,
            2130969627,
            2130969674,
            2130969675,
            2130969677,
            2130969678,
            2130969723,
            2130969733,
            2130969734,
            2130969735,
            2130969736,
            2130969737,
            2130969738,
            2130969739,
            2130969740,
            2130969741,
            2130969742
    };
    /**
     * Twelve entries, all larger values. They fall into short consecutive runs such as 2130968661
     * to 2130968663 at positions 3 to 5.
     */
    public static final int[] Attrs7f040048To7f04047a = new int[]{
            2130968648,
            2130968658,
            2130968659,
            2130968661,
            2130968662,
            2130968663,
            2130969091,
            2130969092,
            2130969305,
            2130969361,
            2130969721,
            2130969722
    };
    /**
     * Nine entries, with one smaller value at position 0 followed by eight larger ones.
     */
    public static final int[] Attrs01010139To7f04045b = new int[]{
            16843065,
            2130969081,
            2130969109,
            2130969318,
            2130969481,
            2130969483,
            2130969686,
            2130969689,
            2130969691
    };
    /**
     * Twelve entries. Positions 2 to 6 hold the consecutive values 2130968991 to 2130968995. The
     * last three, 2130969374, 2130969376 and 2130969377, are also the first three entries of
     * Attrs7f04031eTo7f040324.
     */
    public static final int[] Attrs7f040050To7f040321 = new int[]{
            2130968656,
            2130968947,
            2130968991,
            2130968992,
            2130968993,
            2130968994,
            2130968995,
            2130969084,
            2130969353,
            2130969374,
            2130969376,
            2130969377
    };
    /**
     * Two entries, one smaller value and one larger.
     */
    public static final int[] Attrs01010140To7f040225 = new int[]{
            16843072,
            2130969125
    };
    /**
     * The 19 entries are read through the Attrs0101011fTo7f040385Index constants, which stop at
     * 17. Positions 0 to 2 hold the smaller values, and position 18 holds 2130969477.
     */
    public static final int[] Attrs0101011fTo7f040385 = new int[]{
            16843039,
            16843040,
            16843840,
            2130968656,
            2130968670,
            2130968671,
            2130968672,
            2130968673,
            2130968674,
            2130968676,
            2130968677,
            2130968678,
            2130969071,
            2130969374,
            2130969376,
            2130969377,
            2130969380,
            2130969474,
            2130969477
    };
    /**
     * One-entry set holding 2130968626.
     */
    public static final int[] Attrs7f040032 = new int[]{
            2130968626
    };
    /**
     * 13 entries. The five at positions 8 to 12 all lie among the seven consecutive values
     * 2130968847 to 2130968853 that open Attrs7f04010fTo7f0403b9.
     */
    public static final int[] Attrs0101013fTo7f040115 = new int[]{
            16843071,
            16843072,
            2130968719,
            2130968720,
            2130968721,
            2130968723,
            2130968724,
            2130968725,
            2130968847,
            2130968848,
            2130968850,
            2130968851,
            2130968853
    };
    /**
     * 42 entries, named by the Attrs01010034To7f040426Index constants. The entry right after the
     * pair 2130969474, 2130969477 is reached with Index39 and is 2130969485. Index41 reads the
     * last value, 2130969638.
     */
    public static final int[] Attrs01010034To7f040426 = new int[]{
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968735,
            2130968736,
            2130968739,
            2130968740,
            2130968742,
            2130968743,
            2130968744,
            2130968746,
            2130968747,
            2130968748,
            2130968749,
            2130968750,
            2130968751,
            2130968752,
            2130968757,
            2130968758,
            2130968759,
            2130968761,
            2130968772,
            2130968773,
            2130968774,
            2130968775,
            2130968776,
            2130968777,
            2130968778,
            2130968963,
            2130969082,
            2130969095,
            2130969100,
            2130969443,
            2130969474,
            2130969477,
            2130969485,
            2130969628,
            2130969638
    };
    /**
     * Seven entries. Positions 1 to 3 are the consecutive values 2130968753 to 2130968755, and
     * 2130969472 at position 4 begins the larger values.
     */
    public static final int[] Attrs7f04009eTo7f040396 = new int[]{
            2130968734,
            2130968753,
            2130968754,
            2130968755,
            2130969472,
            2130969492,
            2130969494
    };
    /**
     * Three entries: 2130969110 at position 0, then the consecutive pair 2130969112 and
     * 2130969113.
     */
    public static final int[] Attrs7f040216To7f040219 = new int[]{
            2130969110,
            2130969112,
            2130969113
    };
    /**
     * Two entries, reached through Attrs7f0400c0To7f0400c3Index0 and Index1.
     */
    public static final int[] Attrs7f0400c0To7f0400c3 = new int[]{
            2130968768,
            2130968771
    };
    /**
     * Three entries, reached through Attrs7f0400c1To7f040381Index0 to Index2.
     */
    public static final int[] Attrs7f0400c1To7f040381 = new int[]{
            2130968769,
            2130969293,
            2130969473
    };
    /**
     * 23 entries with a constant for every position. Positions 4 to 11 hold the eight consecutive
     * values 2130968976 to 2130968983.
     */
    public static final int[] Attrs7f0400cfTo7f040449 = new int[]{
            2130968783,
            2130968784,
            2130968785,
            2130968854,
            2130968976,
            2130968977,
            2130968978,
            2130968979,
            2130968980,
            2130968981,
            2130968982,
            2130968983,
            2130968990,
            2130969066,
            2130969308,
            2130969458,
            2130969460,
            2130969527,
            2130969659,
            2130969661,
            2130969662,
            2130969669,
            2130969673
    };
    /**
     * Two consecutive values, read through Attrs7f040252To7f040253Index0 and Index1.
     */
    public static final int[] Attrs7f040252To7f040253 = new int[]{
            2130969170,
            2130969171
    };
    /**
     * Five entries: three smaller values, then 2130968627 and 2130969154.
     */
    public static final int[] Attrs010101a5To7f040242 = new int[]{
            16843173,
            16843551,
            16844359,
            2130968627,
            2130969154
    };
    /**
     * Four entries. The last two, 2130968710 and 2130968711, are consecutive, and 2130968710 is
     * also position 0 of Attrs7f040086To7f040474.
     */
    public static final int[] Attrs01010107To7f040087 = new int[]{
            16843015,
            2130968703,
            2130968710,
            2130968711
    };
    /**
     * 109 entries and no constants. It differs from Attrs010100c4To7f040462 only in lacking
     * 16843189, 16843190 and 2130968898 and in ending with 2130969724. Positions therefore drift
     * between the two: 16843551 sits at position 13 here and at 15 there.
     */
    public static final int[] Attrs010100c4To7f04047c = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968632,
            2130968665,
            2130968666,
            2130968667,
            2130968727,
            2130968837,
            2130968924,
            2130969035,
            2130969036,
            2130969037,
            2130969038,
            2130969039,
            2130969040,
            2130969041,
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969046,
            2130969047,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969053,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969190,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969199,
            2130969200,
            2130969201,
            2130969202,
            2130969203,
            2130969204,
            2130969205,
            2130969206,
            2130969207,
            2130969208,
            2130969209,
            2130969210,
            2130969211,
            2130969212,
            2130969213,
            2130969215,
            2130969216,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969344,
            2130969345,
            2130969389,
            2130969397,
            2130969696,
            2130969698,
            2130969724
    };
    /**
     * 90 entries. Like the other sets that open with 16842948, most of its length is the long run
     * of values from 2130969172 to 2130969222, where 2130969214 is absent. Its last entry is
     * 2130969225.
     */
    public static final int[] Attrs010100c4To7f040289 = new int[]{
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843840,
            2130968665,
            2130968666,
            2130968667,
            2130968727,
            2130968834,
            2130968837,
            2130969035,
            2130969036,
            2130969037,
            2130969038,
            2130969039,
            2130969040,
            2130969041,
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969046,
            2130969047,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969053,
            2130969164,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969190,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969199,
            2130969200,
            2130969201,
            2130969202,
            2130969203,
            2130969204,
            2130969205,
            2130969206,
            2130969207,
            2130969208,
            2130969209,
            2130969210,
            2130969211,
            2130969212,
            2130969213,
            2130969215,
            2130969216,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969225
    };
    /**
     * Two entries, 2130968839 and 2130969402.
     */
    public static final int[] Attrs7f040107To7f04033a = new int[]{
            2130968839,
            2130969402
    };
    /**
     * 111 entries, the near copy of Attrs010100c4To7f04047c described above. A value added to or
     * removed from one list has to be handled in the other separately to keep them matching.
     */
    public static final int[] Attrs010100c4To7f040462 = new int[]{
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968632,
            2130968665,
            2130968666,
            2130968667,
            2130968727,
            2130968837,
            2130968898,
            2130968924,
            2130969035,
            2130969036,
            2130969037,
            2130969038,
            2130969039,
            2130969040,
            2130969041,
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969046,
            2130969047,
            2130969049,
            2130969050,
            2130969051,
            2130969052,
            2130969053,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969190,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969199,
            2130969200,
            2130969201,
            2130969202,
            2130969203,
            2130969204,
            2130969205,
            2130969206,
            2130969207,
            2130969208,
            2130969209,
            2130969210,
            2130969211,
            2130969212,
            2130969213,
            2130969215,
            2130969216,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969344,
            2130969345,
            2130969389,
            2130969397,
            2130969696,
            2130969698
    };
    /**
     * Two entries, 2130969153 and 2130969525.
     */
    public static final int[] Attrs7f040241To7f0403b5 = new int[]{
            2130969153,
            2130969525
    };
    /**
     * Seven entries. Positions 1 to 3 hold the consecutive values 2130969167 to 2130969169.
     */
    public static final int[] Attrs010100b3To7f040288 = new int[]{
            16842931,
            2130969167,
            2130969168,
            2130969169,
            2130969214,
            2130969223,
            2130969224
    };
    /**
     * Nine entries. Positions 1 to 6 hold the six consecutive values 2130968878 to 2130968883, and
     * positions 7 and 8 hold 2130968885 and 2130968886.
     */
    public static final int[] Attrs7f04003fTo7f040136 = new int[]{
            2130968639,
            2130968878,
            2130968879,
            2130968880,
            2130968881,
            2130968882,
            2130968883,
            2130968885,
            2130968886
    };
    /**
     * Eight ascending entries, all larger values.
     */
    public static final int[] Attrs7f04003dTo7f040429 = new int[]{
            2130968637,
            2130968638,
            2130968664,
            2130968792,
            2130968929,
            2130969070,
            2130969503,
            2130969641
    };
    /**
     * One-entry set holding 2130968947. The same value recurs at ThemeAttrIds[12],
     * PopupAttrIds[3], Attrs0101011fTo7f0402d7[6] and Attrs010100d4To7f0403b9[9].
     */
    public static final int[] Attrs7f040173 = new int[]{
            2130968947
    };
    /**
     * Six entries, starting with 2130968782 and 2130968947.
     */
    public static final int[] Attrs7f0400ceTo7f040392 = new int[]{
            2130968782,
            2130968947,
            2130968984,
            2130969082,
            2130969485,
            2130969490
    };
    /**
     * Two consecutive values, reached through Attrs7f04005cTo7f04005dIndex0 and Index1.
     */
    public static final int[] Attrs7f04005cTo7f04005d = new int[]{
            2130968668,
            2130968669
    };
    /**
     * 24 entries. 2130969474 and 2130969477 sit here at positions 20 and 21.
     */
    public static final int[] Attrs0101000eTo7f040473 = new int[]{
            16842766,
            2130968656,
            2130968657,
            2130968679,
            2130968947,
            2130968963,
            2130968996,
            2130968997,
            2130969003,
            2130969004,
            2130969005,
            2130969007,
            2130969011,
            2130969012,
            2130969013,
            2130969082,
            2130969093,
            2130969307,
            2130969422,
            2130969443,
            2130969474,
            2130969477,
            2130969485,
            2130969715
    };
    /**
     * One-entry set equal to the first entry of Attrs7f04005cTo7f04005d.
     */
    public static final int[] Attrs7f04005c = new int[]{
            2130968668
    };
    /**
     * Two entries, reached through Attrs7f040236To7f040291Index0 and Index1.
     */
    public static final int[] Attrs7f040236To7f040291 = new int[]{
            2130969142,
            2130969233
    };
    /**
     * Seven consecutive values, so entry k equals 2130969056 plus k for k from 0 to 6. For
     * example, position 6 holds 2130969062.
     */
    public static final int[] Attrs7f0401e0To7f0401e6 = new int[]{
            2130969056,
            2130969057,
            2130969058,
            2130969059,
            2130969060,
            2130969061,
            2130969062
    };
    /**
     * Ten entries: five smaller values, then five larger ones.
     */
    public static final int[] Attrs01010532To7f040467 = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969054,
            2130969063,
            2130969064,
            2130969065,
            2130969703
    };
    /**
     * Three entries, reached through Attrs01010109To7f0401ebIndex0 to Index2.
     */
    public static final int[] Attrs01010109To7f0401eb = new int[]{
            16843017,
            16843264,
            2130969067
    };
    /**
     * Twelve entries, all smaller values. The last four are the consecutive values 16844048 to
     * 16844051.
     */
    public static final int[] Attrs0101019dTo01010513 = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    /**
     * Two entries, both smaller values.
     */
    public static final int[] Attrs010101a5To01010514 = new int[]{
            16843173,
            16844052
    };
    /**
     * Nine entries, all larger values.
     */
    public static final int[] Attrs7f040035To7f04047e = new int[]{
            2130968629,
            2130968697,
            2130968855,
            2130968875,
            2130969372,
            2130969444,
            2130969445,
            2130969456,
            2130969726
    };
    /**
     * Four entries, which also appear in order at positions 13 to 16 of Attrs0101011fTo7f040385.
     */
    public static final int[] Attrs7f04031eTo7f040324 = new int[]{
            2130969374,
            2130969376,
            2130969377,
            2130969380
    };
    /**
     * 18 entries. It opens with ten consecutive values, 16843551 to 16843560, and its positions 1
     * to 11 match the whole of Attrs01010320To01010440.
     */
    public static final int[] Attrs0101031fTo7f040462 = new int[]{
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968877,
            2130969069,
            2130969344,
            2130969346,
            2130969696,
            2130969698
    };
    /**
     * 20 entries. It shares its first 16 entries with Attrs0101031fTo7f040482, and its last four
     * are 2130969728 to 2130969731.
     */
    public static final int[] Attrs0101031fTo7f040483 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968877,
            2130969069,
            2130969344,
            2130969346,
            2130969696,
            2130969698,
            2130969728,
            2130969729,
            2130969730,
            2130969731
    };
    /**
     * Twelve entries. Positions 6 to 9 hold the consecutive values 2130969391 to 2130969394.
     */
    public static final int[] Attrs7f04012dTo7f040460 = new int[]{
            2130968877,
            2130968924,
            2130969069,
            2130969151,
            2130969346,
            2130969389,
            2130969391,
            2130969392,
            2130969393,
            2130969394,
            2130969495,
            2130969696
    };
    /**
     * Same first 16 entries as Attrs0101031fTo7f040483, but its last four are 2130969727 to
     * 2130969730. Positions 16 to 19 therefore hold values one lower than the same positions
     * there.
     */
    public static final int[] Attrs0101031fTo7f040482 = new int[]{
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968877,
            2130969069,
            2130969344,
            2130969346,
            2130969696,
            2130969698,
            2130969727,
            2130969728,
            2130969729,
            2130969730
    };
    /**
     * Ten entries. Positions 7 to 9 are the consecutive values 2130969700 to 2130969702.
     */
    public static final int[] Attrs7f0401edTo7f040466 = new int[]{
            2130969069,
            2130969346,
            2130969347,
            2130969348,
            2130969363,
            2130969365,
            2130969366,
            2130969700,
            2130969701,
            2130969702
    };
    /**
     * 67 entries. It opens with 16842948 like the other sets that start with that value, but skips
     * several smaller values they carry. It ends with 2130969306, 2130969311, 2130969317 and
     * 2130969322.
     */
    public static final int[] Attrs010100c4To7f0402ea = new int[]{
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968665,
            2130968666,
            2130968667,
            2130968727,
            2130968837,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969190,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969199,
            2130969200,
            2130969201,
            2130969202,
            2130969204,
            2130969205,
            2130969206,
            2130969207,
            2130969208,
            2130969209,
            2130969210,
            2130969211,
            2130969212,
            2130969213,
            2130969215,
            2130969216,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969306,
            2130969311,
            2130969317,
            2130969322
    };
    /**
     * Nine entries. Positions 2 to 4 are the consecutive values 16843046 to 16843048.
     */
    public static final int[] Attrs010100afTo7f04038c = new int[]{
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968909,
            2130968914,
            2130969313,
            2130969484
    };
    /**
     * Four entries, all smaller values.
     */
    public static final int[] Attrs010100b3To01010181 = new int[]{
            16842931,
            16842996,
            16842997,
            16843137
    };
    /**
     * Two entries, 2130969107 and 2130969111.
     */
    public static final int[] Attrs7f040213To7f040217 = new int[]{
            2130969107,
            2130969111
    };
    /**
     * Two consecutive values.
     */
    public static final int[] Attrs010102acTo010102ad = new int[]{
            16843436,
            16843437
    };
    /**
     * Four consecutive values, so position k holds 2130968649 plus k.
     */
    public static final int[] Attrs7f040049To7f04004c = new int[]{
            2130968649,
            2130968650,
            2130968651,
            2130968652
    };
    /**
     * Six consecutive values, from 2130969265 at position 0 to 2130969270 at position 5.
     */
    public static final int[] Attrs7f0402b1To7f0402b6 = new int[]{
            2130969265,
            2130969266,
            2130969267,
            2130969268,
            2130969269,
            2130969270
    };
    /**
     * One-entry set, read with Attrs01010220Index0.
     */
    public static final int[] Attrs01010220 = new int[]{
            16843296
    };
    /**
     * 21 entries, named by the Attrs010100d4To7f0403b9Index constants. It ends with 2130969474,
     * 2130969477, 2130969528 and 2130969529, the same last four as Attrs7f04010fTo7f0403b9.
     */
    public static final int[] Attrs010100d4To7f0403b9 = new int[]{
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968656,
            2130968657,
            2130968863,
            2130968947,
            2130969094,
            2130969096,
            2130969097,
            2130969098,
            2130969101,
            2130969102,
            2130969443,
            2130969474,
            2130969477,
            2130969528,
            2130969529
    };
    /**
     * Three entries, reached through Attrs7f04009dTo7f040396Index0 to Index2.
     */
    public static final int[] Attrs7f04009dTo7f040396 = new int[]{
            2130968733,
            2130969472,
            2130969494
    };
    /**
     * Ten entries. Positions 7 to 9 hold the consecutive values 2130969743 to 2130969745.
     */
    public static final int[] Attrs0101020dTo7f040491 = new int[]{
            16843277,
            2130968887,
            2130968888,
            2130968889,
            2130968890,
            2130969360,
            2130969430,
            2130969743,
            2130969744,
            2130969745
    };
    /**
     * Ten entries. Positions 4 to 9 hold larger values, from 2130969123 to 2130969148.
     */
    public static final int[] Attrs010101b7To7f04023c = new int[]{
            16843191,
            16843192,
            16843193,
            16843194,
            2130969123,
            2130969135,
            2130969136,
            2130969143,
            2130969144,
            2130969148
    };
    /**
     * Twelve entries. It holds 2130969522 between 2130969477 and 2130969528, so its tail does not
     * line up with Attrs010100d4To7f0403b9.
     */
    public static final int[] Attrs010101e5To7f0403b9 = new int[]{
            16843237,
            2130968722,
            2130968735,
            2130968737,
            2130968738,
            2130968739,
            2130969443,
            2130969474,
            2130969477,
            2130969522,
            2130969528,
            2130969529
    };
    /**
     * Two entries, read with Attrs7f040086To7f040474Index0 and Index1.
     */
    public static final int[] Attrs7f040086To7f040474 = new int[]{
            2130968710,
            2130969716
    };
    /**
     * Four entries, 2130968910 to 2130968915 with gaps. 2130968912 and 2130968913 also appear at
     * positions 5 and 6 of Attrs010100b3To7f040451.
     */
    public static final int[] Attrs7f04014eTo7f040153 = new int[]{
            2130968910,
            2130968912,
            2130968913,
            2130968915
    };
    /**
     * Same values as Attrs7f040086To7f040474 but a separate array, read with the
     * Attrs7f040086To7f040474DuplicateIndex constants.
     */
    public static final int[] Attrs7f040086To7f040474Duplicate = new int[]{
            2130968710,
            2130969716
    };
    /**
     * The pair 2130969474 and 2130969477, read with Attrs7f040382To7f040385Index0 and Index1.
     */
    public static final int[] Attrs7f040382To7f040385 = new int[]{
            2130969474,
            2130969477
    };
    /**
     * Three entries, read with Attrs010104b6To7f040290Index0 to Index2.
     */
    public static final int[] Attrs010104b6To7f040290 = new int[]{
            16843958,
            16844159,
            2130969232
    };
    /**
     * Three entries, read with Attrs01010034To7f040290Index0 to Index2.
     */
    public static final int[] Attrs01010034To7f040290 = new int[]{
            16842804,
            16844159,
            2130969232
    };
    /**
     * Two entries, 2130968770 and 2130969152.
     */
    public static final int[] Attrs7f0400c2To7f040240 = new int[]{
            2130968770,
            2130969152
    };
    /**
     * Three entries, read with Attrs7f040309To7f04043cIndex0 to Index2.
     */
    public static final int[] Attrs7f040309To7f04043c = new int[]{
            2130969353,
            2130969537,
            2130969660
    };
    /**
     * Six entries. Attrs01010002To7f040450 contains the first five, but not 16843232.
     */
    public static final int[] Attrs0101000eTo010101e0 = new int[]{
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    /**
     * 23 entries: thirteen smaller values, then ten larger ones. Positions 7 to 11 are the
     * consecutive values 16843233 to 16843237.
     */
    public static final int[] Attrs01010002To7f040450 = new int[]{
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968589,
            2130968609,
            2130968611,
            2130968628,
            2130968840,
            2130969101,
            2130969102,
            2130969362,
            2130969482,
            2130969680
    };
    /**
     * Nine entries. Positions 1 to 6 hold the six consecutive values 16843052 to 16843057.
     */
    public static final int[] Attrs010100aeTo7f0403ba = new int[]{
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969421,
            2130969530
    };
    /**
     * Six consecutive values, so position k holds 2130969323 plus k.
     */
    public static final int[] Attrs7f0402ebTo7f0402f0 = new int[]{
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969327,
            2130969328
    };
    /**
     * Six entries, all larger values.
     */
    public static final int[] Attrs7f040038To7f040460 = new int[]{
            2130968632,
            2130968924,
            2130969343,
            2130969345,
            2130969389,
            2130969696
    };
    /**
     * Two entries, 2130969364 and 2130969367.
     */
    public static final int[] Attrs7f040314To7f040317 = new int[]{
            2130969364,
            2130969367
    };
    /**
     * Six entries, all larger values.
     */
    public static final int[] Attrs7f04003bTo7f04038e = new int[]{
            2130968635,
            2130968876,
            2130969164,
            2130969329,
            2130969344,
            2130969486
    };
    /**
     * Two entries, 2130968891 and 2130969165.
     */
    public static final int[] Attrs7f04013bTo7f04024d = new int[]{
            2130968891,
            2130969165
    };
    /**
     * Three consecutive values, 2130969585 to 2130969587.
     */
    public static final int[] Attrs7f0403f1To7f0403f3 = new int[]{
            2130969585,
            2130969586,
            2130969587
    };
    /**
     * Five entries, ending with 2130969474.
     */
    public static final int[] Attrs01010155To7f040382 = new int[]{
            16843093,
            16843097,
            16843173,
            2130969264,
            2130969474
    };
    /**
     * 14 entries. 2130968656 and 2130968947 at positions 0 and 1 match positions 0 and 1 of
     * Attrs7f040050To7f040321.
     */
    public static final int[] Attrs7f040050To7f0402e2 = new int[]{
            2130968656,
            2130968947,
            2130969121,
            2130969122,
            2130969127,
            2130969128,
            2130969132,
            2130969133,
            2130969134,
            2130969146,
            2130969147,
            2130969148,
            2130969157,
            2130969314
    };
    /**
     * Three entries, all larger values.
     */
    public static final int[] Attrs7f0401f3To7f0402e3 = new int[]{
            2130969075,
            2130969130,
            2130969315
    };
    /**
     * 34 entries: four smaller values, then thirty larger ones. It includes the pair 2130969474
     * and 2130969477 at positions 27 and 28.
     */
    public static final int[] Attrs010100b3To7f040451 = new int[]{
            16842931,
            16842964,
            16842973,
            16843039,
            2130968682,
            2130968912,
            2130968913,
            2130968935,
            2130968947,
            2130969075,
            2130969122,
            2130969124,
            2130969126,
            2130969127,
            2130969128,
            2130969129,
            2130969135,
            2130969136,
            2130969137,
            2130969138,
            2130969139,
            2130969140,
            2130969141,
            2130969145,
            2130969148,
            2130969149,
            2130969314,
            2130969474,
            2130969477,
            2130969531,
            2130969532,
            2130969533,
            2130969534,
            2130969681
    };
    /**
     * Two entries, 2130968766 and 2130969584.
     */
    public static final int[] Attrs7f0400beTo7f0403f0 = new int[]{
            2130968766,
            2130969584
    };
    /**
     * Twelve entries. The first three and the last three are each runs of consecutive values.
     */
    public static final int[] Attrs7f040155To7f040454 = new int[]{
            2130968917,
            2130968918,
            2130968919,
            2130969231,
            2130969302,
            2130969310,
            2130969349,
            2130969358,
            2130969368,
            2130969682,
            2130969683,
            2130969684
    };
    /**
     * Three entries: two smaller values, then 2130969371.
     */
    public static final int[] Attrs01010176To7f04031b = new int[]{
            16843126,
            16843465,
            2130969371
    };
    /**
     * One-entry set holding 2130969519.
     */
    public static final int[] Attrs7f0403af = new int[]{
            2130969519
    };
    /**
     * Five entries, ending with 2130969724, the same last value as Attrs010100c4To7f04047c.
     */
    public static final int[] Attrs010100dcTo7f04047c = new int[]{
            16842972,
            16843551,
            2130969203,
            2130969344,
            2130969724
    };
    /**
     * One-entry set, read with Attrs7f0402cdIndex0.
     */
    public static final int[] Attrs7f0402cd = new int[]{
            2130969293
    };
    /**
     * Two entries, 2130969319 and 2130969720.
     */
    public static final int[] Attrs7f0402e7To7f040478 = new int[]{
            2130969319,
            2130969720
    };
    /**
     * Two entries, 2130969373 and 2130969379.
     */
    public static final int[] Attrs7f04031dTo7f040323 = new int[]{
            2130969373,
            2130969379
    };
    /**
     * Twelve entries. Positions 3 to 7 are the consecutive values 2130969014 to 2130969018.
     */
    public static final int[] Attrs010100c4To7f0403a8 = new int[]{
            16842948,
            16842987,
            16842993,
            2130969014,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969166,
            2130969442,
            2130969502,
            2130969512
    };
    /**
     * One-entry set holding 2130969116.
     */
    public static final int[] Attrs7f04021c = new int[]{
            2130969116
    };
    /**
     * One-entry set, read with Attrs7f040063Index0.
     */
    public static final int[] Attrs7f040063 = new int[]{
            2130968675
    };
    /**
     * 17 entries: four smaller values, then thirteen larger ones, with 16843296 at position 2.
     */
    public static final int[] Attrs010100daTo7f04047d = new int[]{
            16842970,
            16843039,
            16843296,
            16843364,
            2130968772,
            2130968833,
            2130968892,
            2130969072,
            2130969103,
            2130969163,
            2130969426,
            2130969427,
            2130969461,
            2130969462,
            2130969535,
            2130969544,
            2130969725
    };
    /**
     * Ten entries, read with Attrs7f04011aTo7f040124Index0 to Index9. 2130968863 is not among
     * them, so positions 5 to 9 hold 2130968864 to 2130968868.
     */
    public static final int[] Attrs7f04011aTo7f040124 = new int[]{
            2130968858,
            2130968859,
            2130968860,
            2130968861,
            2130968862,
            2130968864,
            2130968865,
            2130968866,
            2130968867,
            2130968868
    };
    /**
     * Eleven entries. It opens with the seven consecutive values 2130968847 to 2130968853.
     */
    public static final int[] Attrs7f04010fTo7f0403b9 = new int[]{
            2130968847,
            2130968848,
            2130968849,
            2130968850,
            2130968851,
            2130968852,
            2130968853,
            2130969474,
            2130969477,
            2130969528,
            2130969529
    };
    /**
     * 22 entries. Positions 9 to 13 hold the consecutive values 2130969642 to 2130969646.
     */
    public static final int[] Attrs0101000eTo7f04045a = new int[]{
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969073,
            2130969074,
            2130969155,
            2130969156,
            2130969642,
            2130969643,
            2130969644,
            2130969645,
            2130969646,
            2130969650,
            2130969651,
            2130969652,
            2130969656,
            2130969686,
            2130969687,
            2130969688,
            2130969690
    };
    /**
     * Three consecutive values, 2130969498 to 2130969500.
     */
    public static final int[] Attrs7f04039aTo7f04039c = new int[]{
            2130969498,
            2130969499,
            2130969500
    };
    /**
     * Eight entries, each reached through the Attrs0101011fTo7f0402d7Index constants.
     */
    public static final int[] Attrs0101011fTo7f0402d7 = new int[]{
            16843039,
            2130968610,
            2130968633,
            2130968653,
            2130968656,
            2130968657,
            2130968947,
            2130969303
    };
    /**
     * Five entries: four smaller values, then 2130969405.
     */
    public static final int[] Attrs010100b2To7f04033d = new int[]{
            16842930,
            16843126,
            16843131,
            16843362,
            2130969405
    };
    /**
     * Two entries. 2130968838 at position 1 also opens Attrs7f040106To7f04035e.
     */
    public static final int[] Attrs010100d0To7f040106 = new int[]{
            16842960,
            2130968838
    };
    /**
     * Same six values as ColorAttrIds, held in a separate array.
     */
    public static final int[] Attrs0101011cTo0101030d = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * One-entry set holding 16843161, which is also position 1 of CompoundButtonAttrIds.
     */
    public static final int[] Attrs01010199 = new int[]{
            16843161
    };
    /**
     * One-entry set holding 2130968893.
     */
    public static final int[] Attrs7f04013d = new int[]{
            2130968893
    };
    /**
     * 14 entries. Positions 8 to 10 hold the consecutive values 2130969647 to 2130969649.
     */
    public static final int[] Attrs01010124To7f04045d = new int[]{
            16843044,
            16843045,
            16843074,
            2130969488,
            2130969510,
            2130969548,
            2130969549,
            2130969553,
            2130969647,
            2130969648,
            2130969649,
            2130969685,
            2130969692,
            2130969693
    };
    /**
     * One-entry set holding 2130969716, the value at Attrs7f040086To7f040474Index1.
     */
    public static final int[] Attrs7f040474 = new int[]{
            2130969716
    };
    /**
     * Three entries, all smaller values.
     */
    public static final int[] Attrs01010002To0101014f = new int[]{
            16842754,
            16842994,
            16843087
    };
    /**
     * 26 entries. Positions 0 to 21 are the consecutive values 2130969556 to 2130969577, so
     * position k there is 2130969556 plus k. Positions 22 to 25 hold 2130969579, 2130969581,
     * 2130969582 and 2130969583.
     */
    public static final int[] Attrs7f0403d4To7f0403ef = new int[]{
            2130969556,
            2130969557,
            2130969558,
            2130969559,
            2130969560,
            2130969561,
            2130969562,
            2130969563,
            2130969564,
            2130969565,
            2130969566,
            2130969567,
            2130969568,
            2130969569,
            2130969570,
            2130969571,
            2130969572,
            2130969573,
            2130969574,
            2130969575,
            2130969576,
            2130969577,
            2130969579,
            2130969581,
            2130969582,
            2130969583
    };
    /**
     * 16 entries, read with the Attrs01010095To7f040425Index constants. Positions 0 to 11 hold the
     * smaller values.
     */
    public static final int[] Attrs01010095To7f040425 = new int[]{
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969055,
            2130969064,
            2130969588,
            2130969637
    };
    /**
     * One-entry set, read with Attrs7f040420Index0.
     */
    public static final int[] Attrs7f040420 = new int[]{
            2130969632
    };
    /**
     * 65 entries, read with the Attrs0101000eTo7f0403c7Index constants. Positions 0 to 4 are the
     * smaller values, and position 5 starts the larger ones at 2130968686.
     */
    public static final int[] Attrs0101000eTo7f0403c7 = new int[]{
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            2130968686,
            2130968687,
            2130968688,
            2130968689,
            2130968690,
            2130968691,
            2130968692,
            2130968693,
            2130968694,
            2130968695,
            2130968696,
            2130968869,
            2130968870,
            2130968871,
            2130968872,
            2130968873,
            2130968874,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968966,
            2130968967,
            2130968968,
            2130968969,
            2130968970,
            2130968971,
            2130968972,
            2130968975,
            2130969077,
            2130969078,
            2130969079,
            2130969080,
            2130969085,
            2130969086,
            2130969087,
            2130969088,
            2130969384,
            2130969385,
            2130969386,
            2130969387,
            2130969388,
            2130969399,
            2130969400,
            2130969401,
            2130969418,
            2130969419,
            2130969420,
            2130969474,
            2130969477,
            2130969514,
            2130969515,
            2130969516,
            2130969517,
            2130969518,
            2130969541,
            2130969542,
            2130969543
    };
    /**
     * Three entries. 2130968961 and 2130968962 at positions 1 and 2 are consecutive.
     */
    public static final int[] Attrs01010034To7f040182 = new int[]{
            16842804,
            2130968961,
            2130968962
    };
    /**
     * 30 entries. Positions 24 to 27 hold the consecutive values 2130969664 to 2130969667.
     */
    public static final int[] Attrs010100afTo7f040447 = new int[]{
            16842927,
            16843072,
            2130968704,
            2130968780,
            2130968781,
            2130968841,
            2130968842,
            2130968843,
            2130968844,
            2130968845,
            2130968846,
            2130969251,
            2130969252,
            2130969304,
            2130969314,
            2130969351,
            2130969352,
            2130969405,
            2130969536,
            2130969538,
            2130969539,
            2130969659,
            2130969663,
            2130969664,
            2130969665,
            2130969666,
            2130969667,
            2130969668,
            2130969670,
            2130969671
    };
    /**
     * Eight entries: seven smaller values, then 2130968656 at position 7.
     */
    public static final int[] Attrs01010034To7f040050 = new int[]{
            16842804,
            16842904,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968656
    };
    /**
     * Eleven entries, all smaller values, equal in order to positions 1 to 11 of
     * Attrs0101031fTo7f040462.
     */
    public static final int[] Attrs01010320To01010440 = new int[]{
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840
    };
    /**
     * Eleven entries. 16842960 opens it, the same first value as Attrs010100d0To7f040106.
     */
    public static final int[] Attrs010100d0To7f040461 = new int[]{
            16842960,
            2130968646,
            2130968835,
            2130968836,
            2130968941,
            2130969165,
            2130969341,
            2130969389,
            2130969513,
            2130969695,
            2130969697
    };
    /**
     * Five entries. Positions 1 to 4 are the consecutive values 2130969435 to 2130969438.
     */
    public static final int[] Attrs7f040106To7f04035e = new int[]{
            2130968838,
            2130969435,
            2130969436,
            2130969437,
            2130969438
    };
    /**
     * Five entries: two smaller values, then three larger ones.
     */
    public static final int[] Attrs01010000To7f040427 = new int[]{
            16842752,
            16842970,
            2130969375,
            2130969378,
            2130969639
    };
    /**
     * Three entries. They appear in the same order at positions 0, 6 and 7 of
     * Attrs010100d4To7f0403b9.
     */
    public static final int[] Attrs010100d4To7f040051 = new int[]{
            16842964,
            2130968656,
            2130968657
    };
    /**
     * One-entry set holding 16842948, the value that opens each longer set starting with it.
     */
    public static final int[] Attrs010100c4 = new int[]{
            16842948
    };
    /**
     * Three entries. The last two, 16842994 and 16842995, are consecutive.
     */
    public static final int[] Attrs010100d0To010100f3 = new int[]{
            16842960,
            16842994,
            16842995
    };

}
