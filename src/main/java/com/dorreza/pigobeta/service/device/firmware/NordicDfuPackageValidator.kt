/*
 * Checks a candidate Nordic DFU ZIP before it is used, cheapest checks first: file presence,
 * readability and size, then the extension, then the archive contents. It opens the archive,
 * parses manifest.json as UTF-8 JSON, reads the bin_file and dat_file names under
 * manifest.application, and requires each named entry to exist and hold data. Each failure reaches
 * the caller as an IOException, and the method returns normally only when every check passes.
 */
package com.dorreza.pigobeta.service.device.firmware

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import org.json.JSONObject

/**
 * Checks that a Nordic DFU ZIP is readable and that its manifest names a
 * non-empty application image and init packet contained in the ZIP.
 */
internal object NordicDfuPackageValidator {
    @Throws(IOException::class)
    fun validate(file: File) {
        // IOExceptions raised by the checks below are rethrown unchanged so their messages stay
        // exact; any other exception, such as a JSON parse error, is wrapped instead.
        try {
            // A zero-length file is rejected here, before ZipFile ever tries to open it.
            if (!file.exists() || !file.isFile || !file.canRead() || file.length() == 0L) {
                throw IOException(EXCEPTION_DFU_PACKAGE_UNAVAILABLE)
            }
            // Only the name is checked, case-insensitively, so "FW.ZIP" passes; ZipFile rejects a
            // non-archive body on the next step.
            if (!file.extension.equals("zip", ignoreCase = true)) {
                throw IOException(EXCEPTION_INVALID_DFU_PACKAGE_TYPE)
            }

            // use closes the archive even when a later check throws.
            ZipFile(file).use { zip ->
                val manifestEntry =
                    zip.getEntry(MANIFEST_FILE_NAME) ?: throw IOException(EXCEPTION_DFU_PACKAGE_NO_MANIFEST)
                val manifest = zip.getInputStream(manifestEntry).bufferedReader(Charsets.UTF_8).use { reader ->
                    JSONObject(reader.readText())
                }
                val application = manifest
                    .optJSONObject("manifest")
                    ?.optJSONObject("application")
                    ?: throw IOException(EXCEPTION_DFU_PACKAGE_NO_APPLICATION_MANIFEST)
                // optString gives an empty string for a missing key, and takeIf maps empty or
                // whitespace-only names to null, so both cases raise the same error.
                val imageFile = application.optString("bin_file")
                    .takeIf(String::isNotBlank)
                    ?: throw IOException(EXCEPTION_DFU_PACKAGE_NO_APPLICATION_IMAGE)
                val initPacketFile = application.optString("dat_file")
                    .takeIf(String::isNotBlank)
                    ?: throw IOException(EXCEPTION_DFU_PACKAGE_NO_INIT_PACKET)
                // Names are looked up exactly as the manifest writes them, so "app.bin" must be an
                // entry at the archive root.
                zip.requireNonEmptyEntry(imageFile, DESCRIPTION_APPLICATION_IMAGE)
                zip.requireNonEmptyEntry(initPacketFile, DESCRIPTION_INIT_PACKET)
            }
        } catch (error: IOException) {
            throw error
        } catch (error: Exception) {
            // A malformed manifest gives, for example, "Invalid Nordic DFU ZIP: " plus the
            // parser's message, with the original exception kept as the cause.
            throw IOException("$EXCEPTION_INVALID_DFU_PACKAGE_PREFIX${error.message}", error)
        }
    }

    private fun ZipFile.requireNonEmptyEntry(name: String, description: String) {
        val entry = getEntry(name) ?: throw IOException("$EXCEPTION_DFU_PACKAGE_NO_ENTRY_PREFIX$description")
        // ZipEntry reports -1 when a size is unknown, so only an entry whose size is exactly zero
        // is rejected.
        if (entry.isDirectory || entry.size == 0L) {
            throw IOException("$EXCEPTION_DFU_PACKAGE_EMPTY_ENTRY_PREFIX$description")
        }
    }

    private const val MANIFEST_FILE_NAME = "manifest.json"
    private const val EXCEPTION_DFU_PACKAGE_UNAVAILABLE = "Nordic DFU package is not available"
    private const val EXCEPTION_INVALID_DFU_PACKAGE_TYPE = "Recovery firmware must be a Nordic DFU ZIP"
    private const val EXCEPTION_DFU_PACKAGE_NO_MANIFEST = "Nordic DFU ZIP has no manifest.json"
    private const val EXCEPTION_DFU_PACKAGE_NO_APPLICATION_MANIFEST = "Nordic DFU ZIP has no application manifest"
    private const val EXCEPTION_DFU_PACKAGE_NO_APPLICATION_IMAGE = "Nordic DFU ZIP has no application image"
    private const val EXCEPTION_DFU_PACKAGE_NO_INIT_PACKET = "Nordic DFU ZIP has no init packet"
    private const val EXCEPTION_DFU_PACKAGE_NO_ENTRY_PREFIX = "Nordic DFU ZIP has no "
    private const val EXCEPTION_DFU_PACKAGE_EMPTY_ENTRY_PREFIX = "Nordic DFU ZIP contains an empty "
    private const val EXCEPTION_INVALID_DFU_PACKAGE_PREFIX = "Invalid Nordic DFU ZIP: "
    private const val DESCRIPTION_APPLICATION_IMAGE = "application image"
    private const val DESCRIPTION_INIT_PACKET = "init packet"
}
