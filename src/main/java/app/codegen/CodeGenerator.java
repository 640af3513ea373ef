/*
 * Defines how generated output is written. createFile and createFileWithDeps open an OutputStream
 * for a package and file name, and the write methods emit files tied to source files or class
 * declarations. getGeneratedFiles reports the File objects produced. The nested adapter gives
 * static forms of five calls; each takes an extra mask and marker and hands them, with every other
 * argument in order, to CodeGeneratorDefaults.
 */
package app.codegen;

import annotations.NonNull;

import com.google.devtools.ksp.symbol.KSClassDeclaration;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public interface CodeGenerator {

    /**
     * 创建一个输出文件
     */
    @NonNull OutputStream createFile(
            @NonNull FileDependencies deps,
            @NonNull String packageName,
            @NonNull String fileName);

    /**
     * Receives the text to write as content, next to the list of source files it comes from; the
     * list may hold any SourceFile subtype.
     */
    void writeSourceFiles(
            @NonNull List<? extends symbols.SourceFile> sourceFiles,
            @NonNull String packageName,
            @NonNull String fileName,
            @NonNull String content);

    /**
     * Unlike writeSourceFiles this takes no content string, so what gets written is decided by the
     * implementation alone.
     */
    void writeResourceFiles(
            @NonNull List<? extends symbols.SourceFile> sourceFiles,
            @NonNull String packageName,
            @NonNull String fileName);

    /**
     * 创建一个输出文件
     */
    @NonNull OutputStream createFileWithDeps(
            @NonNull FileDependencies deps,
            @NonNull String packageName,
            @NonNull String fileName,
            @NonNull String aliasName);
    
    /**
     * Works from KSClassDeclaration instances rather than a FileDependencies object, and returns
     * nothing instead of a stream.
     */
    void writeDeclarationFiles(@NonNull List<? extends KSClassDeclaration> sourceFiles, @NonNull String packageName, @NonNull String fileName, @NonNull String aliasName);


    /**
     * 获取生成的Files列表
     */
    @NonNull Collection<File> getGeneratedFiles();

    // Static entry points for calls that rely on default argument values
    final class CodeGeneratorAdapter {
        /**
         * Each adapter method adds no logic of its own; it returns whatever CodeGeneratorDefaults
         * returns, and the raw List parameters drop the element type.
         */
        public static void writeSourceFiles(CodeGenerator generator, List list, String packageName, String fileName, String aliasName, int mask, Object marker) {
            CodeGeneratorDefaults.writeSourceFiles(generator, list, packageName, fileName, aliasName, mask, marker);
        }

        public static void writeResourceFiles(CodeGenerator generator, List list, String packageName, String fileName, int mask, Object marker) {
            CodeGeneratorDefaults.writeResourceFiles(generator, list, packageName, fileName, mask, marker);
        }

        public static void writeDeclarationFiles(CodeGenerator generator, List list, String packageName, String fileName, String aliasName, int mask, Object marker) {
            CodeGeneratorDefaults.writeDeclarationFiles(generator, list, packageName, fileName, aliasName, mask, marker);
        }

        public static OutputStream createFileWithDeps(CodeGenerator generator, FileDependencies deps, String packageName, String fileName, String aliasName, int mask, Object marker) {
            return CodeGeneratorDefaults.createFileWithDeps(generator, deps, packageName, fileName, aliasName, mask, marker);
        }

        public static OutputStream createFile(CodeGenerator generator, FileDependencies deps, String packageName, String fileName, int mask, Object marker) {
            return CodeGeneratorDefaults.createFile(generator, deps, packageName, fileName, mask, marker);
        }
    }

}
