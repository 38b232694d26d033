/*
 * Lists screen kinds, each paired with a fixed integer code that getValue returns. The codes are
 * unique but do not follow declaration order, so callers should use getValue rather than
 * ordinal().
 */
package com.baidu.game.publish.base.operation;

public enum ViewType {
    VT_FloatView(308),
    VT_AnnounceView(309),
    VT_BDUserLoginView(101),
    VT_BDUserRegisterView(111),
    VT_BDForgetPswView(112),
    VT_BDFixPswView(113),
    VT_BDBindPhoneView(114),
    VT_BDUpgradeView(118),
    VT_BDBindLoginView(119),
    VT_BD91ForgetPsw(115),
    VT_BDTYEPLAYERVIEW(116),
    VT_BD91FIXPSW(117),
    VT_BDExtendView(120),

    ;

    private final int value;

    ViewType(int value) {
        this.value = value;
    }


    public int getValue() {
        return this.value;
    }
}
