/*
 * Stand-in for the phone maker's framework, made at build time: copies Robolectric's android-all
 * jar and adds what that framework has and SDK 35 lacks, Configuration's public int typeface and
 * PackageManager.installPackage(Uri, IPackageInstallObserver, int, String) (never called by the
 * app, only looked up). javac compiles against the copy and Robolectric runs on it.
 * Usage: java -cp asm.jar stubs/AndroidAllPatch.java <android-all.jar> <copy.jar>
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class AndroidAllPatch {
    public static void main(String[] args) throws IOException {
        Path target = Paths.get(args[1]);
        if (Files.exists(target))
            return;
        Files.createDirectories(target.getParent());
        Path part = Paths.get(args[1] + ".part");
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(Paths.get(args[0]))));
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(part)))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (entry.getName().equals("android/content/res/Configuration.class")
                        || entry.getName().equals("android/content/pm/PackageManager.class"))
                    data = patch(data);
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
            }
        }
        Files.move(part, target);
    }

    static byte[] patch(byte[] data) {
        ClassReader reader = new ClassReader(data);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                if (reader.getClassName().endsWith("Configuration")) {
                    visitField(Opcodes.ACC_PUBLIC, "typeface", "I", null, null).visitEnd();
                } else {
                    // The added installPackage only throws UnsupportedOperationException, unlike
                    // the framework method, which starts an install and reports to the observer.
                    MethodVisitor method = visitMethod(Opcodes.ACC_PUBLIC, "installPackage",
                            "(Landroid/net/Uri;Landroid/content/pm/IPackageInstallObserver;ILjava/lang/String;)V", null, null);
                    method.visitCode();
                    method.visitTypeInsn(Opcodes.NEW, "java/lang/UnsupportedOperationException");
                    method.visitInsn(Opcodes.DUP);
                    method.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/UnsupportedOperationException", "<init>", "()V", false);
                    method.visitInsn(Opcodes.ATHROW);
                    method.visitMaxs(2, 5);
                    method.visitEnd();
                }
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }
}
