/*
 * Holds fixed arrays of integer attribute ids, one array per attribute set, and has no methods;
 * ten of the arrays are empty. In every array the values rise in ascending order. A reader refers
 * to an attribute by its position in the array, so inserting or reordering a value shifts every
 * later position.
 */
package unnamed;

public abstract class StyleableIds {
    /**
     * An empty set yields no attributes, and any index into it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrSetA = new int[] {};
    public static final int[] attrSetB = new int[] {16842931};
    public static final int[] attrSetC = new int[] {16843071};
    /**
     * For example, position 3 of this set holds 2130903546; adding a value before it would move it
     * to position 4.
     */
    public static final int[] attrSetD = new int[] {2130903107, 2130903114, 2130903249, 2130903546, 2130904113, 2130904249};
    public static final int[] attrSetE = new int[] {};
    public static final int[] attrSetF = new int[] {16843033, 2130904079, 2130904232, 2130904233};
    public static final int[] attrSetG = new int[] {16843074, 2130904226, 2130904227, 2130904228};
    public static final int[] attrSetH = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] attrSetI = new int[] {};
    public static final int[] attrSetJ = new int[] {};
    public static final int[] attrSetK = new int[] {2130903083};
    public static final int[] attrSetL = new int[] {16843016, 2130903199, 2130903200, 2130903201};
    public static final int[] attrSetM = new int[] {16843015, 2130903176, 2130903186, 2130903187};
    public static final int[] attrSetN = new int[] {};
    public static final int[] attrSetO = new int[] {16843436, 16843437};
    public static final int[] attrSetP = new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] attrSetQ = new int[] {};
    public static final int[] attrSetR = new int[] {};
    /**
     * Some values recur across sets: 16843126 appears here and in attrSetU, and 16842960 appears
     * in attrSetP and attrSetLast. Each set is read on its own.
     */
    public static final int[] attrSetS = new int[] {16843126, 16843465, 2130903962};
    public static final int[] attrSetT = new int[] {2130903964, 2130903971};
    public static final int[] attrSetU = new int[] {16842930, 16843126, 16843131, 16843362, 2130903995};
    public static final int[] attrSetV = new int[] {};
    public static final int[] attrSetW = new int[] {};
    public static final int[] attrSetX = new int[] {};
    public static final int[] attrSetY = new int[] {16842752, 16842970, 2130903966, 2130903969, 2130904206};
    public static final int[] attrSetZ = new int[] {16842964, 2130903116, 2130903117};
    public static final int[] attrSetLast = new int[] {16842960, 16842994, 16842995};
}
