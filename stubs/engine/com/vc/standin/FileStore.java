/*
 * Stands in for the conferencing server's file store: the files sent in chats and the slides
 * uploaded for a slide show, served over HTTP (the JDK's HTTP server) on the address
 * users.properties names as file_store (this machine's loopback), on a free port. It starts with
 * the client (StandInServer.open) and gives its URLs as the server does: a chat file's in its
 * JniFileInfo, the slide upload's as the server property slideshow2_upload_url. It also keeps the
 * slide the conference's slide show plays.
 * It serves the server's social manifest too: the networks users.properties names as social.<id>,
 * with a plain square icon each, at the URL it gives as the server property social_manifest.
 */
package com.vc.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.jnilib.chat.JniFileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class FileStore {
  private FileStore() {
  }

  /** Stored files: id -> content. */
  static final Map<String, byte[]> files = new ConcurrentHashMap<>();
  static HttpServer server;
  static String url = "";
  /** The slide the conference's slide show plays (its URL), or empty. */
  static volatile String slide = "";

  static synchronized void start() {
    if (server != null) return;
    try {
      server = HttpServer.create(new InetSocketAddress(StandInServer.data.getProperty("file_store"), 0), 0);
    } catch (IOException e) {
      throw new IllegalStateException("stand-in file store can't listen", e);
    }
    server.createContext("/files/", FileStore::download);
    server.createContext("/slideshow", FileStore::upload);
    server.createContext("/social/", FileStore::social);
    server.start();
    url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    StandInServer.data.setProperty("property.slideshow2_upload_url", url + "/slideshow");
    StandInServer.data.setProperty("property.social_manifest", url + "/social/manifest");
  }

  /** Keeps a file's content; returns the URL it is served at (the client adds "/<name>?mode=..."). */
  static synchronized String put(byte[] content) {
    String id = String.valueOf(files.size() + 1);
    files.put(id, content);
    return url + "/files/" + id;
  }

  static String put(File file) {
    try {
      return put(Files.readAllBytes(file.toPath()));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** GET /files/<id>[/<name>]: the stored content, whatever mode is asked. */
  private static void download(HttpExchange ex) throws IOException {
    String[] path = ex.getRequestURI().getPath().split("/");
    byte[] content = path.length > 2 ? files.get(path[2]) : null;
    if (content == null) {
      answer(ex, 404, "text/plain", new byte[0]);
      return;
    }
    answer(ex, 200, "application/octet-stream", content);
  }

  /**
   * POST /slideshow?k=<session key>&...: a multipart body whose file part is stored; answers
   * {"data":{"url":...}} with the stored slide's URL. Only a signed-in session's key may upload.
   */
  private static void upload(HttpExchange ex) throws IOException {
    byte[] body;
    try (InputStream in = ex.getRequestBody()) {
      body = in.readAllBytes();
    }
    String query = ex.getRequestURI().getRawQuery();
    String key = null;
    if (query != null) {
      for (String pair : query.split("&")) {
        if (pair.startsWith("k=")) key = URLDecoder.decode(pair.substring(2), "UTF-8");
      }
    }
    if (!"POST".equals(ex.getRequestMethod()) || key == null || !key.equals(StandInServer.sessionKey) || !StandInServer.loggedIn()) {
      answer(ex, 403, "text/plain", new byte[0]);
      return;
    }
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    int b = type == null ? -1 : type.indexOf("boundary=");
    byte[] file = b < 0 ? null : filePart(body, type.substring(b + 9));
    if (file == null) {
      answer(ex, 400, "text/plain", new byte[0]);
      return;
    }
    answer(ex, 200, "application/json", ("{\"data\":{\"url\":\"" + put(file) + "\"}}").getBytes(StandardCharsets.UTF_8));
  }

  /** The content of the multipart part that carries a filename, or null. */
  private static byte[] filePart(byte[] body, String boundary) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    String delimiter = "--" + boundary;
    for (int at = text.indexOf(delimiter); at >= 0; ) {
      int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
      if (next < 0) return null;
      int headersEnd = text.indexOf("\r\n\r\n", at);
      if (headersEnd > 0 && headersEnd < next && text.substring(at, headersEnd).contains("filename=")) {
        return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
      }
      at = next + 2;
    }
    return null;
  }

  /**
   * GET /social/manifest: {"networks":[{id, name, features.login3, icon}]} of the data's social.<id>
   * records; GET /social/<id>.png: that network's icon, a plain square, with the Last-Modified date
   * the client needs to take it.
   */
  private static void social(HttpExchange ex) throws IOException {
    String name = ex.getRequestURI().getPath().substring("/social/".length());
    if (name.equals("manifest")) {
      answer(ex, 200, "application/json", manifest().getBytes(StandardCharsets.UTF_8));
      return;
    }
    if (!name.endsWith(".png") || StandInServer.record("social." + name.substring(0, name.length() - 4)) == null) {
      answer(ex, 404, "text/plain", new byte[0]);
      return;
    }
    BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < 48 * 48; i++) icon.setRGB(i % 48, i / 48, 0x808080);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(icon, "png", png);
    ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
    answer(ex, 200, "image/png", png.toByteArray());
  }

  private static String manifest() {
    try {
      JSONArray networks = new JSONArray();
      for (String key : new TreeSet<>(StandInServer.data.stringPropertyNames())) {
        if (!key.startsWith("social.")) continue;
        String id = key.substring("social.".length());
        String[] network = StandInServer.record(key);
        networks.put(new JSONObject().put("id", id).put("name", network[0])
            .put("features", new JSONObject().put("login3", network[1])).put("icon", url + "/social/" + id + ".png"));
      }
      return new JSONObject().put("networks", networks).toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void answer(HttpExchange ex, int code, String type, byte[] content) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(content);
    }
  }

  /**
   * A user of the data sends the signed-in user a file (a test acting as that user): it is stored
   * and arrives in their one-to-one chat as a file item.
   */
  public static String receiveFile(String fromId, String name, byte[] content) {
    final String from = StandInServer.fullId(fromId);
    if (!StandInServer.loggedIn() || StandInServer.user(from) == null) return null;
    JniFileInfo info;
    try {
      Constructor<JniFileInfo> c = JniFileInfo.class.getDeclaredConstructor(String.class, String.class, String.class, String.class,
          String.class, String.class, String.class, byte[].class, long.class, int.class, int.class, int.class);
      c.setAccessible(true);
      info = c.newInstance("", "", put(content), name, "", "", "", new byte[0], (long) content.length, 0, 0, 0);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    final JniChatItem item = new JniChatItem(JniChatTypes.ItemType.ITFile.ordinal(), JniChatTypes.MessageMode.Normal.ordinal(),
        info, from, name, "", "", "", "", "", "", "", JniChatTypes.ChatType.undef.ordinal(),
        from, String.valueOf(++StandInServer.lastMsgId), System.currentTimeMillis(), false, true);
    StandInServer.chat(from).add(item);
    StandInServer.post(() -> StandInServer.chatManager.OnNewChatMessageReceived(item));
    return item.id;
  }

  /** SlideShowPlay: the conference's slide show plays the slide at this URL. */
  static boolean play(String slideUrl) {
    if (!StandInServer.inConference()) return false;
    slide = slideUrl;
    return true;
  }

  static boolean stop() {
    if (slide.isEmpty()) return false;
    slide = "";
    return true;
  }

  /** The URL of the slide the conference's slide show plays, or empty. */
  public static String playing() {
    return slide;
  }
}
