/*
 * Sends name-value pairs as a URL-encoded form by POST and returns the reply body as UTF-8 text;
 * any failure, including a status other than 200, surfaces as an IOException.
 */
package com.ralrivia.mitaxiconductor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Form POST to the taxi service's server. The system property "mitaxi.servidor" (for example
 * http://127.0.0.1:8080) takes the place of the scheme and host of the URL; unset, the URL stands.
 */
public class CustomHttpClient {

	public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws IOException {
		String servidor = System.getProperty("mitaxi.servidor");
		if (servidor != null) {
			// getFile keeps the path and query but drops scheme, host and port; the property is
			// joined as written, so one ending in a slash yields a double slash before the path.
			url = servidor + new URL(url).getFile();
		}
		StringBuilder cuerpo = new StringBuilder();
		for (NameValuePair parametro : postParameters) {
			// Ampersands go only between pairs, so an empty list sends an empty body.
			if (cuerpo.length() > 0) {
				cuerpo.append('&');
			}
			cuerpo.append(URLEncoder.encode(parametro.getName(), "UTF-8")).append('=')
				  .append(URLEncoder.encode(parametro.getValue(), "UTF-8"));
		}
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexion.setDoOutput(true);
			conexion.setRequestMethod("POST");
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream salida = conexion.getOutputStream();
			salida.write(cuerpo.toString().getBytes("UTF-8"));
			salida.close();
			// Any other status, even another 2xx, throws, so the caller gets a string only from a
			// 200 reply.
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conexion.getResponseCode() + " de " + url);
			}
			InputStream entrada = conexion.getInputStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] bloque = new byte[4096];
			for (int leidos; (leidos = entrada.read(bloque)) != -1; ) {
				respuesta.write(bloque, 0, leidos);
			}
			entrada.close();
			return respuesta.toString("UTF-8");
		} finally {
			conexion.disconnect();
		}
	}
}
