/*
 * Declares lookups over KSP declarations and types and over the program's own symbols types:
 * modifiers, docs, signatures, type arguments, scopes, imports and file lists, plus name parsing
 * and declaration matching. Most lookups are marked KspExperimental. getClassDeclaration, the file
 * sequences, name parsing, the scope, function, import and type helpers, and the two match checks
 * are not. Results come back as kotlin Sequences, or as nullable values where a lookup may find
 * nothing. The nested defaults class forwards three calls with a mask and marker to
 * ResolverDefaults.
 */
package app.codegen;

import annotations.NonNull;
import annotations.Nullable;

import symbols.QualifiedName;
import symbols.Scope;
import symbols.TypeArgument;

import com.google.devtools.ksp.KspExperimental;
import com.google.devtools.ksp.symbol.KSAnnotation;
import com.google.devtools.ksp.symbol.KSClassDeclaration;
import com.google.devtools.ksp.symbol.KSDeclaration;
import com.google.devtools.ksp.symbol.KSFunctionDeclaration;
import com.google.devtools.ksp.symbol.KSType;
import com.google.devtools.ksp.symbol.KSTypeReference;
import com.google.devtools.ksp.symbol.Modifier;
import com.google.devtools.ksp.symbol.Variance;

import java.util.Set;

import kotlin.sequences.Sequence;

public interface KspResolver {

    @KspExperimental
    @NonNull Set<Modifier> getModifiers(@NonNull KSDeclaration ksDeclaration);

    @KspExperimental
    boolean isFunctionType(@NonNull KSType ksType);

    @KspExperimental
    @NonNull KSTypeReference getResolvedTypeReference(@NonNull KSTypeReference reference);

    @KspExperimental
    @NonNull Sequence<KSDeclaration> getDeclarationsFrom(@NonNull symbols.DeclarationContainer scope);


    @KspExperimental
    @NonNull Sequence<String> getNamesByPrefix(@NonNull String prefix);

    @KspExperimental
    @Nullable String getNameOf(@NonNull symbols.TypeHolder scope);


    @KspExperimental
    @Nullable String getDocString(@NonNull KSDeclaration scope);

    @KspExperimental
    @NonNull Sequence<KSDeclaration> getDeclarationsByName(@NonNull String name);

    @KspExperimental
    @NonNull Sequence<KSAnnotation> getAnnotationsByName(@NonNull String name);

    /**
     * May return null, so callers must check the result before using the declaration.
     */
    @Nullable KSClassDeclaration getClassDeclaration(@NonNull symbols.QualifiedName qualifiedName);


    @KspExperimental
    @NonNull Sequence<KSType> getTypeArguments(@NonNull symbols.TypeHolder scope);


    @KspExperimental
    @Nullable String getFunctionSignature(@NonNull KSFunctionDeclaration function);


    @KspExperimental
    @Nullable String getFunctionDocs(@NonNull KSFunctionDeclaration function);

    @KspExperimental
    @NonNull Sequence<KSType> getParameterTypes(@NonNull KSFunctionDeclaration function);

    @KspExperimental
    @Nullable String getJvmName(@NonNull symbols.Scope scope);


    /**
     * Both name lookups here may yield null, so a caller walking outward through names needs a
     * stop condition on null.
     */
    @KspExperimental
    @Nullable symbols.QualifiedName getOuterName(@NonNull symbols.QualifiedName qualifiedName);

    @KspExperimental
    @Nullable symbols.QualifiedName getEnclosingName(@NonNull symbols.QualifiedName qualifiedName);

    @NonNull Sequence<symbols.SourceFile> getAllFiles();

    @NonNull Sequence<symbols.SourceFile> getNewFiles();

    @NonNull symbols.QualifiedName parseQualifiedName(@NonNull String name);

    /**
     * May return null; the boolean can be left to its default through
     * KspResolverDefaults.getScopeOf.
     */
    @Nullable Scope getScopeOf(@NonNull QualifiedName qualifiedName, boolean fatal);

    @NonNull Sequence<KSFunctionDeclaration> getFunctionsOf(@NonNull symbols.QualifiedName qualifiedName, boolean nullable);

    @NonNull Sequence<symbols.ImportEntry> getImportsFor(@NonNull String file, boolean fullImport);


    @NonNull KSTypeReference getTypeReference(@NonNull KSType type);


    /**
     * The Variance is passed explicitly, so one reference can yield differently projected
     * TypeArgument values.
     */
    @NonNull TypeArgument getTypeArgument(@NonNull KSTypeReference typeArgument, @NonNull Variance variance);

    @NonNull BuiltinTypes getBuiltIns();

    /**
     * Class-aware form of declarationsMatch: the third argument supplies the class the two
     * declarations are compared within.
     */
    boolean declarationsMatchInClass(@NonNull KSDeclaration first, @NonNull KSDeclaration second, @NonNull KSClassDeclaration classDeclaration);

    boolean declarationsMatch(@NonNull KSDeclaration first, @NonNull KSDeclaration second);


    // Static entry points for calls that rely on default argument values
    final class KspResolverDefaults {

        /**
         * Each method passes the resolver, its arguments, the mask and the marker to
         * ResolverDefaults unchanged and returns its result. The raw Sequence return types drop
         * the element type, so callers cast.
         */
        public static Sequence getImportsFor(KspResolver resolver, String file,
                boolean fullImport, int mask, Object marker) {
            return ResolverDefaults.getImportsFor(resolver, file, fullImport, mask, marker);
        }

        public static Sequence getFunctionsOf(KspResolver resolver,
                QualifiedName qualifiedName, boolean nullable, int mask, Object marker) {
            return ResolverDefaults.getFunctionsOf(resolver, qualifiedName, nullable, mask, marker);
        }

        public static Scope getScopeOf(KspResolver resolver, QualifiedName qualifiedName, boolean nullable, int mask, Object marker) {
            return ResolverDefaults.getScopeOf(resolver, qualifiedName, nullable, mask, marker);
        }
    }

}
