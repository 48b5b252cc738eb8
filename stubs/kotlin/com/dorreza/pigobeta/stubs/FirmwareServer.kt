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
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FirmwareServer private constructor(
    val baseUrl: String,
    /** Paths asked for, in order. */
    val requests: MutableList<String>,
) {
    companion object {
        // Robolectric loads this class once per sandbox, so the one server of the JVM is found
        // through a JDK-typed entry of the system properties.
        private const val REQUESTS_KEY = "pigo.firmware.server.requests"

        /**
         * Starts the one server of this JVM at the address that the app's setting
         * pigo.firmware.base_url names, serving stubs/firmware.
         */
        fun start(root: File = File(System.getProperty("basedir"), "stubs/firmware")): FirmwareServer = synchronized(System.getProperties()) {
            val baseUrl = System.getProperty("pigo.firmware.base_url")
                ?: "http://127.0.0.1:18765".also { System.setProperty("pigo.firmware.base_url", it) }
            @Suppress("UNCHECKED_CAST")
            val requests = System.getProperties()[REQUESTS_KEY] as? MutableList<String>
                ?: Collections.synchronizedList(mutableListOf<String>()).also { log ->
                    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(baseUrl).port), 0)
                    server.createContext("/") { exchange -> exchange.use { serve(root, baseUrl, log, it) } }
                    server.start()
                    System.getProperties()[REQUESTS_KEY] = log
                }
            FirmwareServer(baseUrl, requests)
        }

        private fun serve(root: File, baseUrl: String, requests: MutableList<String>, exchange: HttpExchange) {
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
    }
}
