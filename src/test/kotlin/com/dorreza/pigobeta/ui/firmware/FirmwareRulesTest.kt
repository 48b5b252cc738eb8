/*
 * Checks the firmware update rules away from the screen. It covers numeric version comparison and
 * the choice of target, channel and transfer method from the hardware and software strings. It
 * also covers on-disk storage that keeps one package per target and channel, catalogue checks that
 * share a single fetch, and validation of Nordic DFU zip packages. The info helper builds
 * FirmwareInfo through parseFirmwareInfo, and the storage test checks its file listing against the
 * package URL that helper produces.
 */
package com.dorreza.pigobeta.ui.firmware

import com.dorreza.pigobeta.service.device.firmware.FirmwareTransferMethod
import com.dorreza.pigobeta.service.device.transport.DeviceInfo
import com.dorreza.pigobeta.stubs.FirmwareServer
import org.robolectric.RuntimeEnvironment
import com.dorreza.pigobeta.service.device.firmware.NordicDfuPackageValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FirmwareRulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Only the name (the version string) and the package URL vary. The URL's last segment,
     * p_<name>.bin, becomes the stored file's name.
     */
    private fun info(name: String, url: String = "http://h/pigo/p_$name.bin") =
        parseFirmwareInfo("{\"version\":1,\"name\":\"$name\",\"description\":\"d\",\"package_url\":\"$url\"}")

    @Test
    fun onlyANewerNumericVersionIsAnUpdate() {
        // Versions compare component by component as numbers, so 1.9.9 is older than 1.10.0 even
        // though a text comparison would order them the other way. An equal or older remote
        // version, a non-numeric installed version, or none at all, offers no update.
        assertTrue(FirmwareVersionComparator.isUpdateAvailable("1.9.30", info("1.9.31")))
        assertTrue(FirmwareVersionComparator.isUpdateAvailable("1.9.9", info("1.10.0")))
        assertFalse(FirmwareVersionComparator.isUpdateAvailable("1.9.31", info("1.9.31")))
        assertFalse(FirmwareVersionComparator.isUpdateAvailable("2.0.0", info("1.9.31")))
        assertFalse(FirmwareVersionComparator.isUpdateAvailable("dev", info("1.9.31")))
        assertFalse(FirmwareVersionComparator.isUpdateAvailable(null, info("1.9.31")))
    }

    @Test
    fun theRouteFollowsHardwareVersionAndChannel() {
        // Hardware is matched by its name prefix, so a revision suffix such as ' rev2' still
        // resolves; an explicitly asked channel such as BETA is kept.
        val stable = FirmwareUpdateRouteResolver.resolve("PiGO_LP rev2", "1.9.30", FirmwareChannel.STABLE)
        assertEquals(FirmwareTargets.PIGO_LP, stable.target)
        assertEquals(FirmwareTransferMethod.EMODEM, stable.transferMethod)
        assertEquals(FirmwareChannel.BETA, FirmwareUpdateRouteResolver.resolve("PiWing", "1.0.0", FirmwareChannel.BETA).effectiveChannel)
        // Software 1.9.23 on this target forces the RECOVERY channel and Nordic DFU even though
        // BETA was asked. Another target on the same version keeps EMODEM, so the override depends
        // on both hardware and version.
        val recovery = FirmwareUpdateRouteResolver.resolve("PiGO_LP", "1.9.23", FirmwareChannel.BETA)
        assertEquals(FirmwareChannel.RECOVERY, recovery.effectiveChannel)
        assertEquals(FirmwareTransferMethod.NORDIC_DFU, recovery.transferMethod)
        assertEquals(FirmwareTransferMethod.EMODEM, FirmwareUpdateRouteResolver.resolve("prePiPA", "1.9.23", FirmwareChannel.STABLE).transferMethod)
        // The BETA channel's catalogue folder is named dev, and one target's folder name differs
        // from its hardware name.
        assertTrue(FirmwareTargets.PREPIPA.updatesUrlFor(FirmwareChannel.BETA).endsWith("/prepipa/dev/updates.json"))
        assertTrue(FirmwareTargets.PIWING.updatesUrlFor(FirmwareChannel.RECOVERY).endsWith("/pigowing/recovery/updates.json"))
        // Unknown hardware makes resolve throw instead of falling back to a default target.
        assertTrue(runCatching { FirmwareUpdateRouteResolver.resolve("Unknown", "1.0.0", FirmwareChannel.STABLE) }.isFailure)
    }

    @Test
    fun aSavedPackageReplacesStaleOnesAndAFailedDownloadLeavesNothing() {
        // FirmwareStorage keeps one directory per target under the given root, with a subdirectory
        // for a non-stable channel.
        val storage = FirmwareStorage(folder.root)
        // The downloader lambda writes the package file itself, so no network is used.
        storage.saveFirmwarePackage(FirmwareTargets.PIGO_LP, info("1.9.30"), downloader = { _, f -> f.writeText("old") })
        storage.saveFirmwarePackage(FirmwareTargets.PIGO_LP, info("1.9.31"), downloader = { _, f -> f.writeText("new") })
        val local = storage.readLocalPackage(FirmwareTargets.PIGO_LP)
        assertTrue(local.isReady)
        assertEquals("1.9.31", local.info!!.name)
        // After the second save only the newer package and updates.json remain; the 1.9.30 file
        // has been removed.
        assertEquals(listOf("p_1.9.31.bin", "updates.json"), File(folder.root, "pigo_lp").list()!!.sorted())

        // A downloader that throws makes saveFirmwarePackage fail and leaves the channel directory
        // empty. No partial package or updates.json is left that could make readLocalPackage
        // report the package as ready.
        assertTrue(runCatching {
            storage.saveFirmwarePackage(FirmwareTargets.PIGO_LP, info("1.9.40"), FirmwareChannel.BETA) { _, _ -> throw IOException("offline") }
        }.isFailure)
        assertFalse(storage.readLocalPackage(FirmwareTargets.PIGO_LP, FirmwareChannel.BETA).isReady)
        assertEquals(emptyList<String>(), File(folder.root, "pigo_lp/dev").list()!!.toList())
    }

    @Test
    fun theCatalogueIsAskedOnceADayAndItsAnswerDecidesTheBadge() {
        // FirmwareServer serves a stub catalogue and records each request path. Only the increase
        // in the count is checked.
        val server = FirmwareServer.start()
        val repository = FirmwareUpdateRepository(RuntimeEnvironment.getApplication())
        val device = DeviceInfo("PiGO_LP rev2", "1.9.30")
        val asked = server.requests.count { it == "pigo/updates.json" }
        val first = repository.checkDeviceUpdate(device, FirmwareChannel.STABLE)
        assertTrue(first.updateAvailable)
        assertEquals("1.9.31", first.remoteFirmware!!.name)
        // Both checks for the same target and channel share one catalogue request; the second
        // compares a different installed version against the same answer.
        assertFalse(repository.checkDeviceUpdate(device.copy(software = "1.9.31"), FirmwareChannel.STABLE).updateAvailable)
        assertEquals(asked + 1, server.requests.count { it == "pigo/updates.json" })
        // Unknown hardware gives no update here rather than an exception, unlike resolve.
        assertFalse(repository.checkDeviceUpdate(DeviceInfo("Other", "1.0.0"), FirmwareChannel.STABLE).updateAvailable)
    }

    @Test
    fun aNordicPackageNeedsItsManifestImageAndInitPacket() {
        // Each archive gets a name built from its entry count and the array's hash, because
        // TemporaryFolder.newFile fails when the name already exists.
        fun zip(vararg entries: Pair<String, String>) = folder.newFile("p${entries.size}${entries.hashCode()}.zip").also { file ->
            ZipOutputStream(file.outputStream()).use { zip ->
                entries.forEach { (name, body) -> zip.putNextEntry(ZipEntry(name)); zip.write(body.toByteArray()); zip.closeEntry() }
            }
        }
        // The manifest names the image (bin_file) and the init packet (dat_file), and validation
        // needs both named entries present in the zip.
        val manifest = "manifest.json" to "{\"manifest\":{\"application\":{\"bin_file\":\"a.bin\",\"dat_file\":\"a.dat\"}}}"
        NordicDfuPackageValidator.validate(zip(manifest, "a.bin" to "img", "a.dat" to "init"))
        // A missing init packet, a missing manifest and a file that is not a zip each fail
        // validation.
        assertTrue(runCatching { NordicDfuPackageValidator.validate(zip(manifest, "a.bin" to "img")) }.isFailure)
        assertTrue(runCatching { NordicDfuPackageValidator.validate(zip("a.bin" to "img", "a.dat" to "init")) }.isFailure)
        assertTrue(runCatching { NordicDfuPackageValidator.validate(folder.newFile("x.bin").apply { writeText("x") }) }.isFailure)
    }
}
