// Stand-in for the firmware catalogue server (not the real one): a small HTTP server on this
// machine that serves stubs/firmware: each target's updates.json per channel and the package
// files. "{base}" in a catalogue file becomes the server's own address, and a request for X.zip
// where a folder X lies is answered with that folder zipped (the Nordic DFU package).
package com.dorreza.pigobeta.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FirmwareServer private constructor(private val root: File, port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    /** Paths asked for, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
        server.start()
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        requests += path
        val file = File(root, path).canonicalFile
        val body = when {
            !file.path.startsWith(root.canonicalPath) -> null
            file.isFile && file.extension == "json" -> file.readText().replace("{base}", baseUrl).toByteArray()
            file.isFile -> file.readBytes()
            file.extension == "zip" && File(file.parentFile, file.nameWithoutExtension).isDirectory ->
                zip(File(file.parentFile, file.nameWithoutExtension))
            else -> null
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun zip(folder: File): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            folder.listFiles()!!.sortedBy { it.name }.forEach { entry ->
                zip.putNextEntry(ZipEntry(entry.name))
                zip.write(entry.readBytes())
                zip.closeEntry()
            }
        }
    }.toByteArray()

    companion object {
        private var running: FirmwareServer? = null

        /**
         * Starts the one server of this JVM at the address that the app's setting
         * pigo.firmware.base_url names, serving stubs/firmware.
         */
        @Synchronized
        fun start(root: File = File("stubs/firmware")): FirmwareServer = running ?: run {
            val setting = System.getProperty("pigo.firmware.base_url")
                ?: "http://127.0.0.1:18765".also { System.setProperty("pigo.firmware.base_url", it) }
            FirmwareServer(root, URI(setting).port).also { running = it }
        }
    }
}
