/*
 * Keeps one downloaded firmware package and its metadata JSON for each target and channel under
 * rootDir, in directories from firmwareTargetDir. saveFirmwarePackage downloads into ".download"
 * temp files and then renames the package first and the metadata second. readLocalPackage starts
 * from the metadata and reports ready only when the package named there exists and is non-empty.
 * cleanupLegacyRoot deletes the same kinds of files when they lie directly in rootDir.
 */
package com.dorreza.pigobeta.ui.firmware

import java.io.File
import java.io.IOException

class FirmwareStorage(private val rootDir: File) {

    // Removes metadata and package files stored directly in the root directory
    fun cleanupLegacyRoot() {
        // listFiles returns null when rootDir is missing or not a directory, and then nothing
        // happens. Only plain files are removed, so target subdirectories stay, and failed deletes
        // are ignored.
        rootDir.listFiles()
            ?.filter { file ->
                file.isFile && (
                    file.name == METADATA_FILE_NAME ||
                        file.name == "$METADATA_FILE_NAME.download" ||
                        file.extension.equals("bin", ignoreCase = true) ||
                        file.extension.equals("zip", ignoreCase = true) ||
                        file.name.endsWith(".bin.download", ignoreCase = true) ||
                        file.name.endsWith(".zip.download", ignoreCase = true)
                    )
            }
            ?.forEach { it.delete() }
    }

    fun readLocalPackage(
        target: FirmwareTarget,
        channel: FirmwareChannel = FirmwareChannel.STABLE,
    ): LocalFirmwarePackage {
        val targetDir = targetDir(target, channel)
        val metadataFile = File(targetDir, METADATA_FILE_NAME)

        // No metadata means nothing has been saved for this target and channel.
        if (!metadataFile.exists()) {
            return LocalFirmwarePackage(
                info = null,
                isReady = false,
            )
        }

        // Unreadable or invalid metadata gives the same empty result as missing metadata instead
        // of throwing.
        return runCatching {
            val info = parseFirmwareInfo(metadataFile.readText())
            val packageFile = packageFile(target, info, channel)
            // A zero-length package counts as not ready. In that case info is still returned but
            // file is null.
            val ready = packageFile.exists() && packageFile.length() > 0L

            LocalFirmwarePackage(
                info = info,
                isReady = ready,
                file = packageFile.takeIf { ready },
            )
        }.getOrElse {
            LocalFirmwarePackage(
                info = null,
                isReady = false,
            )
        }
    }

    @Throws(IOException::class)
    fun saveFirmwarePackage(
        target: FirmwareTarget,
        firmwareInfo: FirmwareInfo,
        channel: FirmwareChannel = FirmwareChannel.STABLE,
        downloader: (String, File) -> Unit,
    ) {
        // The result of mkdirs is not checked, so if the directory cannot be created, the download
        // or a later write throws.
        val targetDir = targetDir(target, channel).apply { mkdirs() }
        val packageFile = packageFile(target, firmwareInfo, channel)
        val packageTempFile = File(targetDir, "${firmwareInfo.packageFileName}.download")
        val metadataFile = File(targetDir, METADATA_FILE_NAME)
        val metadataTempFile = File(targetDir, "$METADATA_FILE_NAME.download")

        // Clears temp files from an earlier failed attempt so the downloader starts with no
        // partial file.
        packageTempFile.delete()
        metadataTempFile.delete()

        try {
            // The downloader is given the package URL and the temp file, and must fill that file
            // or throw.
            downloader(firmwareInfo.packageUrl, packageTempFile)
            metadataTempFile.writeText(firmwareInfo.rawJson)

            // Deleting first lets renameTo succeed where it would fail on an existing destination.
            // Between the two steps no package file exists.
            if (packageFile.exists() && !packageFile.delete()) {
                throw IOException("Cannot replace firmware package")
            }
            if (!packageTempFile.renameTo(packageFile)) {
                throw IOException("Cannot save firmware package")
            }

            // The metadata is switched only after the package is in place. If this step fails, the
            // new package sits beside the old metadata, if there was any.
            if (metadataFile.exists() && !metadataFile.delete()) {
                throw IOException("Cannot replace firmware metadata")
            }
            if (!metadataTempFile.renameTo(metadataFile)) {
                throw IOException("Cannot save firmware metadata")
            }

            // Drop older packages left in the target directory
            targetDir.listFiles()
                ?.filter {
                    (it.extension.equals("bin", ignoreCase = true) ||
                        it.extension.equals("zip", ignoreCase = true)) &&
                        it.name != packageFile.name
                }
                ?.forEach { staleFile -> staleFile.delete() }
        } catch (e: Exception) {
            // Any failure removes the temp files and rethrows, but files already renamed stay in
            // place.
            packageTempFile.delete()
            metadataTempFile.delete()
            throw e
        }
    }

    /**
     * The file name comes from the package URL, so saving and reading resolve the same path from
     * the same FirmwareInfo.
     */
    fun packageFile(
        target: FirmwareTarget,
        firmwareInfo: FirmwareInfo,
        channel: FirmwareChannel = FirmwareChannel.STABLE,
    ): File = File(targetDir(target, channel), firmwareInfo.packageFileName)

    private fun targetDir(
        target: FirmwareTarget,
        channel: FirmwareChannel,
    ): File = firmwareTargetDir(rootDir, target, channel)

    companion object {
        // The same name is used in every target directory and is also matched by
        // cleanupLegacyRoot.
        const val METADATA_FILE_NAME = "updates.json"
    }
}
