/*
 * Wraps another SSLSocketFactory and limits every socket it creates to TLS 1.2. Each createSocket
 * overload forwards to the delegate and passes the result through patch. Cipher suite lists are
 * reported unchanged from the delegate.
 */
package com.fenroro.loyalty.network

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    /**
     * This overload layers TLS over an already connected socket s. autoClose decides whether
     * closing the result also closes s.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return delegate.createSocket(s, host, port, autoClose).patch()
    }

    override fun createSocket(host: String, port: Int): Socket {
        return delegate.createSocket(host, port).patch()
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return delegate.createSocket(host, port, localHost, localPort).patch()
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return delegate.createSocket(host, port).patch()
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return delegate.createSocket(address, port, localAddress, localPort).patch()
    }

    // Restricts SSL sockets to TLS 1.2
    private fun Socket.patch(): Socket {
        // Non-SSL sockets are returned untouched. Setting enabledProtocols to a protocol the
        // socket does not support throws IllegalArgumentException.
        if (this is SSLSocket) {
            enabledProtocols = TLS_V12_ONLY
        }
        return this
    }

    companion object {
        private val TLS_V12_ONLY = arrayOf("TLSv1.2")
        private val TLS_V1X = arrayOf("TLSv1.1", "TLSv1.2")
    }
}
