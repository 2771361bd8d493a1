package stub0.hidden;

import java.lang.invoke.LambdaForm$Hidden;

import jdk.internal.vm.annotation.Hidden;

/**
 * Native static methods taking a Class, with no Java body.
 */
public class Hidden0 {

    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_0_00(final Class _this);

    @Hidden
    @LambdaForm$Hidden
    public static native void special_clinit_1_100(final Class _this);
}
