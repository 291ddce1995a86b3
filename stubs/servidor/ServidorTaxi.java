/*
 * Stand-in for the taxi service's server, which can't be had here: a small HTTP server on loopback
 * that serves POST /servicio/valida_usuario.php with the fields the app sends (token_app, correo,
 * clave, token, dispositivo). Its drivers come from a tab-separated data file (taxistas.txt beside
 * it). Start: java -cp target/classes servidor.ServidorTaxi PORT [DATA_FILE]
 */
package servidor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads an app token, a header row of column names and one row per driver from a tab-separated
 * file, skipping blank lines and lines starting with #, then serves a loopback HTTP endpoint that
 * decodes form fields and checks them against those rows. An accepted driver gets the sent token
 * and device stored and a JSON object of every column after the first two; each other case returns
 * a plain message.
 */
public class ServidorTaxi {
	private final String tokenApp;
	private final List<String> columnas;
	private final List<Map<String, String>> conductores = new ArrayList<Map<String, String>>();

	private ServidorTaxi(String archivo) throws IOException {
		List<String> lineas = new ArrayList<String>();
		for (String linea : Files.readAllLines(Paths.get(archivo), StandardCharsets.UTF_8)) {
			if (!linea.startsWith("#") && !linea.isEmpty()) {
				lineas.add(linea);
			}
		}
		tokenApp = lineas.get(0);
		columnas = Arrays.asList(lineas.get(1).split("\t", -1));
		for (String linea : lineas.subList(2, lineas.size())) {
			String[] valores = linea.split("\t", -1);
			Map<String, String> conductor = new HashMap<String, String>();
			for (int i = 0; i < columnas.size(); i++) {
				conductor.put(columnas.get(i), valores[i]);
			}
			conductores.add(conductor);
		}
	}

	/** Starts the server on the given port of loopback (0 takes a free one). */
	public static HttpServer iniciar(int puerto, String archivo) throws IOException {
		final ServidorTaxi servidor = new ServidorTaxi(archivo);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		http.createContext("/servicio/valida_usuario.php", intercambio -> {
			String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] respuesta = servidor.validarUsuario(campos(cuerpo)).getBytes(StandardCharsets.UTF_8);
			intercambio.sendResponseHeaders("POST".equals(intercambio.getRequestMethod()) ? 200 : 405, respuesta.length);
			OutputStream salida = intercambio.getResponseBody();
			salida.write(respuesta);
			salida.close();
		});
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		HttpServer http = iniciar(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/servidor/taxistas.txt");
		System.out.println("ServidorTaxi en http://127.0.0.1:" + http.getAddress().getPort());
	}

	private static Map<String, String> campos(String cuerpo) {
		Map<String, String> campos = new HashMap<String, String>();
		for (String par : cuerpo.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) {
				campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
						   URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
			}
		}
		return campos;
	}

	private synchronized String validarUsuario(Map<String, String> campos) {
		if (!tokenApp.equals(campos.get("token_app"))) {
			return "Error en el token de seguridad";
		}
		Map<String, String> conductor = null;
		for (Map<String, String> candidato : conductores) {
			if (candidato.get("conductor_correo").equals(campos.get("correo"))) {
				conductor = candidato;
			}
		}
		if (conductor == null || !conductor.get("clave").equals(campos.get("clave"))) {
			return "Datos de ingreso incorrectos";
		}
		if (conductor.get("taxi_id").isEmpty()) {
			return "El conductor no tiene asignado ningun taxi";
		}
		if (!"1".equals(conductor.get("tipo_disponible"))) {
			return "El tipo de taxi no esta disponible";
		}
		String token = campos.get("token"), dispositivo = campos.get("dispositivo");
		// The taxi's token and device columns take no empty value.
		if (token == null || token.isEmpty() || dispositivo == null || dispositivo.isEmpty()) {
			return "Error al actualizar el taxi";
		}
		conductor.put("taxi_token", token);
		conductor.put("taxi_dispositivo", dispositivo);
		// The reply holds every column but the first two, clave and tipo_disponible.
		StringBuilder json = new StringBuilder("{");
		for (String columna : columnas.subList(2, columnas.size())) {
			if (json.length() > 1) {
				json.append(',');
			}
			json.append('"').append(columna).append("\":\"")
				.append(conductor.get(columna).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}
}
