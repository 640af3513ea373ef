/*
 * Declares sixteen non-null KSType getters, lettered V back to G, and nothing else.
 * KspResolver.getBuiltIns hands out an instance, and what each letter denotes is up to the
 * implementing class.
 */
package app.codegen;

import annotations.NonNull;

import com.google.devtools.ksp.symbol.KSType;

public interface BuiltinTypes {

    @NonNull KSType getBuiltinTypeV();
    @NonNull KSType getBuiltinTypeU();
    @NonNull KSType getBuiltinTypeT();

    @NonNull KSType getBuiltinTypeS();
    @NonNull KSType getBuiltinTypeR();
    @NonNull KSType getBuiltinTypeQ();

    @NonNull KSType getBuiltinTypeP();
    @NonNull KSType getBuiltinTypeO();
    @NonNull KSType getBuiltinTypeN();
    @NonNull KSType getBuiltinTypeM();
    @NonNull KSType getBuiltinTypeL();
    @NonNull KSType getBuiltinTypeK();
    @NonNull KSType getBuiltinTypeJ();

    @NonNull KSType getBuiltinTypeI();

    @NonNull KSType getBuiltinTypeH();

    @NonNull KSType getBuiltinTypeG();
}
