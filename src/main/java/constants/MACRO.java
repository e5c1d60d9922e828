package constants;

/**
 * Shared keys.
 */
public class MACRO {

    /**
     * Bundle / arguments key for the one object a screen or fragment is given (a VipVo_Entity, a
     * GoodsVo_Entity, a category id).
     */
    public static final String NORMAL_OBJ = "NORMAL_OBJ";
}
