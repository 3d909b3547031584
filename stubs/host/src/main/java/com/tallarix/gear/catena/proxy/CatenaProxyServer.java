package com.tallarix.gear.catena.proxy;

import com.tallarix.oauth.IOAuthConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Catena library's proxy server. Once started it listens on its port on this
 * machine, plain TCP or TLS from a PEM certificate chain and a PEM (PKCS#8) private key, and
 * accepts connections only to close them: it speaks no Catena protocol.
 */
public class CatenaProxyServer {

    private static final Logger logger = LoggerFactory.getLogger(CatenaProxyServer.class);

    private int port;

    private boolean secure;

    private File certChain;

    private File key;

    private IOAuthConfig oAuthConfig;

    private ServerSocket serverSocket;

    private Thread acceptor;

    public void setPort(int port) {
        this.port = port;
    }

    public void setSecurityOptions(boolean secure, File certChain, File key) {
        this.secure = secure;
        this.certChain = certChain;
        this.key = key;
    }

    public void setOAuthConfig(IOAuthConfig oAuthConfig) {
        this.oAuthConfig = oAuthConfig;
    }

    /**
     * Binds the port and accepts connections on a daemon thread until close is called.
     */
    public void start() throws IOException, GeneralSecurityException {
        ServerSocket socket = secure ? createTlsContext().getServerSocketFactory().createServerSocket()
                : new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = socket;
        acceptor = new Thread(() -> accept(socket), "Catena proxy " + port);
        acceptor.setDaemon(true);
        acceptor.start();
        logger.info("Catena proxy server listening on port {}, TLS {}, OAuth {}", socket.getLocalPort(),
                secure ? "on" : "off", oAuthConfig == null ? "off"
                        : "on (" + oAuthConfig.getAuthorizationServerUrl() + ", client " + oAuthConfig.getClientId() + ")");
    }

    private static void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                if (client instanceof SSLSocket) {
                    // The handshake shows the client the certificate before the connection closes.
                    ((SSLSocket) client).startHandshake();
                }
            } catch (IOException e) {
                // A failed handshake ends that connection; a closed server socket ends the loop.
            }
        }
    }

    /**
     * Stops listening; returns once the port is free.
     */
    public void close() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
            // The port stays open until the thread blocked in accept has left it.
            acceptor.join();
            logger.info("Catena proxy server on port {} closed", serverSocket.getLocalPort());
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private SSLContext createTlsContext() throws IOException, GeneralSecurityException {
        Certificate[] chain;
        try (InputStream in = Files.newInputStream(certChain.toPath())) {
            chain = CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new Certificate[0]);
        }
        String base64 = Files.readString(key.toPath()).replaceAll("-----[A-Z ]+-----|\\s", "");
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64));
        PrivateKey privateKey;
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
        } catch (InvalidKeySpecException notRsa) {
            privateKey = KeyFactory.getInstance("EC").generatePrivate(keySpec);
        }
        char[] password = new char[0];
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("proxy", privateKey, password, chain);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
