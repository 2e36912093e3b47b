/*
 * Keeps at most one TCP connection open and splits the incoming byte stream into UTF-8 text frames
 * ended by a five-byte separator, queuing them for polling. connect() bumps a shared generation
 * counter, closes any earlier socket and starts a worker thread that opens the socket, publishes
 * its output under socketLock, then reads frames until the stream ends or the generation moves on.
 * send() writes through the published stream under the same lock, disconnect() bumps the
 * generation and closes, and callers poll state, messages and the last error. A device id is kept
 * in app-private shared preferences, and each ByJs function forwards to its plain counterpart.
 */
package uts.sdk.modules.radarTcp

import android.content.Context
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock

/**
 * Frame delimiter; it is matched byte by byte in readFrames() and never kept in a queued message.
 */
val SEPARATOR = byteArrayOf('#'.code.toByte(), '*'.code.toByte(), '='.code.toByte(), '*'.code.toByte(), '#'.code.toByte())
val messageQueue = ConcurrentLinkedQueue<String>()
/**
 * Holds disconnected, connecting, connected or error, and is written outside the lock, so it shows
 * whichever writer ran last.
 */
val connectionState = AtomicReference("disconnected")
@JvmField val lastError = AtomicReference("")
/**
 * Every connect() or disconnect() increments it, and a worker acts only while the value still
 * equals the one it started with.
 */
val generation = AtomicInteger(0)
val socketLock = ReentrantLock()

/**
 * Set only by a worker whose generation still matches, and cleared by closeActiveSocket(), both
 * under socketLock.
 */
var activeSocket: Socket? = null
var activeOutput: BufferedOutputStream? = null

fun log(message: String) {
  console.log("[radar-tcp][android] $message")
}

fun closeActiveSocket() {
  socketLock.lock()
  try {
    // Each close is wrapped separately, so a failure closing the output still lets the socket
    // close and both fields clear.
    runCatching { activeOutput?.close() }
    runCatching { activeSocket?.close() }
    activeOutput = null
    activeSocket = null
  } finally {
    socketLock.unlock()
  }
}

fun connect(host: String, port: Number) {
  // Incremented before closing, so the old worker sees a stale generation and leaves state and
  // lastError alone when its socket fails under it.
  val nextGeneration = generation.incrementAndGet()
  closeActiveSocket()
  connectionState.set("connecting")
  lastError.set("")
  log("connecting $host:$port")

  val worker = Thread(ConnectRunnable(host, port, nextGeneration))
  worker.name = "radar-tcp-connect"
  worker.start()
}

private class ConnectRunnable(
  private val host: String,
  private val port: Number,
  private val currentGeneration: Int
) : Runnable {
  override fun run() {
    var socket: Socket? = null
    try {
      socket = Socket()
      // Uses a 30000 ms connect timeout, and any failure goes to the catch below.
      socket.connect(InetSocketAddress(host, port.toInt()), 30000)
      socket.keepAlive = true
      socket.tcpNoDelay = true
      // A newer connect() or disconnect() has superseded this attempt.
      if (generation.get() != currentGeneration) {
        socket.close()
        return
      }
      val input = BufferedInputStream(socket.getInputStream())
      val output = BufferedOutputStream(socket.getOutputStream())
      // Published under the lock so send() and closeActiveSocket() never see a half-set pair. The
      // generation is checked again under it, so a connect() or disconnect() that has passed its
      // increment always closes what this worker publishes.
      socketLock.lock()
      try {
        if (generation.get() != currentGeneration) return
        activeSocket = socket
        activeOutput = output
        connectionState.set("connected")
      } finally {
        socketLock.unlock()
      }
      log("connected")
      // Blocks this thread until end of stream, an I/O error, or a generation change seen between
      // reads.
      readFrames(input, currentGeneration)
    } catch (error: Throwable) {
      if (generation.get() == currentGeneration) {
        val message = error.message ?: error.toString()
        lastError.set(message)
        connectionState.set("error")
        log("error: $message")
      }
    } finally {
      runCatching { socket?.close() }
      // Leaves an error state visible instead of overwriting it with disconnected.
      if (generation.get() == currentGeneration && connectionState.get() != "error") {
        connectionState.set("disconnected")
        log("disconnected")
      }
    }
  }
}

@kotlin.jvm.Throws(java.io.IOException::class)
fun readFrames(input: BufferedInputStream, currentGeneration: Int) {
  val buffer = ByteArrayOutputStream()
  val chunk = ByteArray(8192)
  // Counts leading SEPARATOR bytes seen so far, which are held back from buffer until the match
  // completes or breaks.
  var matched = 0
  while (generation.get() == currentGeneration) {
    val count = input.read(chunk)
    if (count < 0) break
    for (index in 0 until count) {
      val item = chunk[index]
      if (item == SEPARATOR[matched]) {
        matched += 1
        if (matched == SEPARATOR.size) {
          // Empty frames are queued too, as when two separators arrive back to back.
          messageQueue.offer(buffer.toString(StandardCharsets.UTF_8.name()))
          buffer.reset()
          matched = 0
        }
        continue
      }
      // Held bytes turn out to be data: for input ab#*x, # and * raise matched to 2, x breaks it,
      // so #* is written, then x, giving ab#*x.
      if (matched > 0) {
        buffer.write(SEPARATOR, 0, matched)
        matched = 0
      }
      // The breaking byte may itself start a new separator, so it is held rather than written.
      if (item == SEPARATOR[0]) {
        matched = 1
      } else {
        buffer.write(item.toInt())
      }
    }
  }
}

fun send(packet: String) {
  val bytes = packet.toByteArray(StandardCharsets.UTF_8)
  socketLock.lock()
  try {
    val output = activeOutput
    // The packet is dropped when not connected, and nothing is kept for later.
    if (output == null || connectionState.get() != "connected") return
    output.write(bytes)
    output.flush()
  } catch (error: Throwable) {
    val message = error.message ?: error.toString()
    lastError.set(message)
    // Marks the state as error but does not close the socket.
    connectionState.set("error")
    log("send error: $message")
  } finally {
    socketLock.unlock()
  }
}

fun disconnect() {
  generation.incrementAndGet()
  closeActiveSocket()
  // Set here because the now-stale worker skips its own disconnected update.
  connectionState.set("disconnected")
  log("manual disconnect")
}

fun getState(): String = connectionState.get()

fun drainMessages(): UTSArray<String> {
  val result = UTSArray<String>()
  // Polls until the queue is empty, so messages offered during the drain may land in this call or
  // the next.
  var message = messageQueue.poll()
  while (message != null) {
    result.push(message)
    message = messageQueue.poll()
  }
  return result
}

fun getLastError(): String = lastError.get()

val DEVICE_ID_STORAGE = "radar_tcp_storage"
val DEVICE_ID_KEY = "hpbr_luban_device_unique_id_2"

fun readDeviceId(): String {
  // Returns an empty string when there is no app context or no stored id.
  val context = UTSAndroid.getAppContext() ?: return ""
  return context.getSharedPreferences(DEVICE_ID_STORAGE, Context.MODE_PRIVATE)
    .getString(DEVICE_ID_KEY, "") ?: ""
}

fun saveDeviceId(deviceId: String) {
  // apply() writes asynchronously, and with no app context the id is not saved.
  val context = UTSAndroid.getAppContext() ?: return
  context.getSharedPreferences(DEVICE_ID_STORAGE, Context.MODE_PRIVATE)
    .edit()
    .putString(DEVICE_ID_KEY, deviceId)
    .apply()
}

fun connectByJs(host: String, port: Number) {
  connect(host, port)
}

fun sendByJs(packet: String) {
  send(packet)
}

fun disconnectByJs() {
  disconnect()
}

fun getStateByJs(): String {
  return getState()
}

fun drainMessagesByJs(): UTSArray<String> {
  return drainMessages()
}

fun getLastErrorByJs(): String {
  return getLastError()
}

fun readDeviceIdByJs(): String {
  return readDeviceId()
}

fun saveDeviceIdByJs(deviceId: String) {
  saveDeviceId(deviceId)
}
