/*
 * Stand-in for the site's app-notification endpoint, which can't be had here: a local server that serves the
 * envelope of the campaigns (JSON objects) it was given for the request's `mode`.
 */
package com.dalbevia

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class AppNotificationEndpointStub(campaignsByMode: Map<String, List<String>>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply { start() }
    val endpoint = "http://localhost:${server.address.port}/wp-json/livestream/v1/app-notification"

    init {
        server.createContext(endpoint.substringAfter("${server.address.port}")) { exchange ->
            val campaigns = campaignsByMode[exchange.requestURI.query.substringAfter("mode=")].orEmpty()
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use {
                it.write("""{"active":${campaigns.any()},"notifications":${campaigns.joinToString(",", "[", "]")}}""".toByteArray())
            }
        }
    }

    override fun close() = server.stop(0)
}
