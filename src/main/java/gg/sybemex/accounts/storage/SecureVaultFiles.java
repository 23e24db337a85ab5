/*
 * Guards the on-disk paths of credential files. inspect reads a path's own attributes without
 * following links and rejects links, special files and, on Windows, reparse points or unreadable
 * attributes. verifyAncestors runs that check on each existing component from the root down.
 * prepareDirectory and createTemporary create directories or a temporary file and then call
 * restrict. restrict sets owner-only POSIX modes, or on Windows a protected one-entry ACL for the
 * current process user, and reads the result back, throwing IOException if it differs.
 */
package gg.sybemex.accounts.storage;

import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Filesystem safeguards for credential files. */
final class SecureVaultFiles {
    /**
     * Passed to every attribute read so that a link at the path itself is reported as a link
     * instead of being resolved to its target.
     */
    private static final LinkOption[] NO_FOLLOW = {LinkOption.NOFOLLOW_LINKS};
    private static final Set<PosixFilePermission> FILE_MODE =
            PosixFilePermissions.fromString("rw-------");
    /**
     * Directories also get execute so the owner can traverse them.
     */
    private static final Set<PosixFilePermission> DIRECTORY_MODE =
            PosixFilePermissions.fromString("rwx------");

    private SecureVaultFiles() {
    }

    /**
     * Throws NoSuchFileException from readAttributes when the path is absent, which
     * verifyAncestors relies on to stop its walk.
     */
    static BasicFileAttributes inspect(Path path) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, NO_FOLLOW);
        // Reject links, other special files and, on Windows, reparse points.
        if (attributes.isSymbolicLink() || attributes.isOther())
            throw new IOException("Unsafe credential path.");
        if (WindowsDpapiProtector.isWindows()) {
            // A failed Windows lookup returns INVALID_FILE_ATTRIBUTES and is rejected like a
            // reparse point.
            int flags = Kernel32.INSTANCE.GetFileAttributes(path.toString());
            if (flags == WinBase.INVALID_FILE_ATTRIBUTES || (flags & WinNT.FILE_ATTRIBUTE_REPARSE_POINT) != 0)
                throw new IOException("Unsafe credential path.");
        }
        return attributes;
    }

    /**
     * For C:\a\b\vault it inspects C:\, C:\a and C:\a\b, which must be directories, then the file
     * itself, which only has to pass inspect.
     */
    static void verifyAncestors(Path file) throws IOException {
        // Walk from the root without following links; stop at the first missing component.
        Path current = file.getRoot();
        // A relative path has no root and is rejected, so callers must pass an absolute path.
        if (current == null)
            throw new IOException("Unsafe credential path.");
        inspect(current);
        for (Path part : file) {
            current = current.resolve(part);
            try {
                BasicFileAttributes attributes = inspect(current);
                if (!current.equals(file) && !attributes.isDirectory())
                    throw new IOException("Unsafe credential path.");
            } catch (NoSuchFileException absent) {
                // Nothing below a missing component can exist, so an absent file or directory
                // passes.
                return;
            }
        }
    }

    static void prepareDirectory(Path directory) throws IOException {
        List<Path> missing = new ArrayList<>();
        Path current = directory;
        // Walk up to the first existing ancestor without following links.
        while (!Files.exists(current, NO_FOLLOW)) {
            missing.add(current);
            current = current.getParent();
            // Reaching a path with no parent before finding an existing one means no anchor could
            // be checked.
            if (current == null)
                throw new IOException("Unsafe credential directory.");
        }
        inspect(current);
        // Creates from the top down, the reverse of collection order: with /home/u existing and
        // missing [/home/u/a/b, /home/u/a], /home/u/a is created first.
        for (int index = missing.size() - 1; index >= 0; index--) {
            Path next = missing.get(index);
            if (next.getFileSystem().supportedFileAttributeViews().contains("posix")) {
                Files.createDirectory(next, PosixFilePermissions.asFileAttribute(DIRECTORY_MODE));
            } else {
                Files.createDirectory(next);
            }
            // Each new directory is tightened before its child is created inside it.
            restrict(next, true);
        }
        // The target may have existed before the call, so it must still be a real directory.
        if (!inspect(directory).isDirectory())
            throw new IOException("Unsafe credential directory.");
        // Applies the restriction even when the directory already existed.
        restrict(directory, true);
    }

    static Path createTemporary(Path directory) throws IOException {
        Path temporary;
        if (directory.getFileSystem().supportedFileAttributeViews().contains("posix")) {
            temporary = Files.createTempFile(
                    directory,
                    ".clay-vault-",
                    ".tmp",
                    PosixFilePermissions.asFileAttribute(FILE_MODE));
        } else {
            // Without POSIX attributes, permissions are restricted right after creation.
            temporary = Files.createTempFile(directory, ".clay-vault-", ".tmp");
        }
        try {
            restrict(temporary, false);
            return temporary;
        } catch (IOException | RuntimeException | LinkageError failure) {
            Files.deleteIfExists(temporary);
            throw failure;
        }
    }

    static void restrict(Path path, boolean directory) throws IOException {
        inspect(path);
        PosixFileAttributeView posix = Files.getFileAttributeView(path, PosixFileAttributeView.class, NO_FOLLOW);
        if (posix != null) {
            Set<PosixFilePermission> permissions = directory ? DIRECTORY_MODE : FILE_MODE;
            posix.setPermissions(permissions);
            // Reads the mode back so a file system that ignores or alters it fails here.
            if (!posix.readAttributes().permissions().equals(permissions))
                throw new IOException("Credential permissions could not be secured.");
            return;
        }
        // Without POSIX views only the Windows ACL path is available; elsewhere the call fails.
        if (!WindowsDpapiProtector.isWindows())
            throw new IOException("Private credential permissions are unavailable.");
        restrictWindows(path, directory);
    }

    private static void restrictWindows(Path path, boolean directory) throws IOException {
        WinNT.HANDLEByReference token = new WinNT.HANDLEByReference();
        // The process token yields the account name used as the sole ACL principal.
        if (!Advapi32.INSTANCE.OpenProcessToken(Kernel32.INSTANCE.GetCurrentProcess(), WinNT.TOKEN_QUERY, token))
            throw new IOException("Credential permissions could not be secured.");
        try {
            String account = Advapi32Util.getTokenAccount(token.getValue()).fqn;
            UserPrincipal principal = path.getFileSystem()
                    .getUserPrincipalLookupService()
                    .lookupPrincipalByName(account);
            AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class, NO_FOLLOW);
            if (view == null)
                throw new IOException("Private credential permissions are unavailable.");
            WinNT.SECURITY_DESCRIPTOR_RELATIVE descriptor =
                    Advapi32Util.getFileSecurityDescriptor(path.toFile(), false);
            // Marking the DACL protected blocks entries inherited from the parent; write() copies
            // the changed field into native memory before it is applied.
            descriptor.Control |= WinNT.SE_DACL_PROTECTED;
            descriptor.write();
            Advapi32Util.setFileSecurityDescriptor(path.toFile(), descriptor, false, false, true, false, true, false);
            AclEntry.Builder entry = AclEntry.newBuilder()
                    .setType(AclEntryType.ALLOW)
                    .setPrincipal(principal)
                    .setPermissions(EnumSet.allOf(AclEntryPermission.class));
            if (directory) {
                entry.setFlags(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT);
            }
            // Replaces the whole ACL with one allow-all entry for the current user; on directories
            // the entry is inherited by files and subdirectories.
            view.setAcl(List.of(entry.build()));
            // The protected flag is set again after the ACL replacement and checked below.
            descriptor = Advapi32Util.getFileSecurityDescriptor(path.toFile(), false);
            descriptor.Control |= WinNT.SE_DACL_PROTECTED;
            descriptor.write();
            Advapi32Util.setFileSecurityDescriptor(path.toFile(), descriptor, false, false, true, false,
                    true, false);
            // Verify that the ACL actually took effect.
            List<AclEntry> actual = view.getAcl();
            // Exactly one ALLOW entry for this principal must remain.
            if (actual.size() != 1
                    || actual.getFirst().type() != AclEntryType.ALLOW
                    || !actual.getFirst().principal().equals(principal)) {
                throw new IOException("Credential permissions could not be secured.");
            }
            if ((Advapi32Util.getFileSecurityDescriptor(path.toFile(), false).Control
                    & WinNT.SE_DACL_PROTECTED) == 0) {
                throw new IOException("Credential permissions could not be secured.");
            }
        } finally {
            // Runs on success and failure so the token handle is always closed.
            Kernel32.INSTANCE.CloseHandle(token.getValue());
        }
    }
}
