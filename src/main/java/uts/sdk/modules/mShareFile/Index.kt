/*
 * Shares a local file with other Android apps through the system chooser. shareFile strips the
 * file scheme from the path and resolves it to an absolute path. It then checks that a regular
 * file exists there. prepareShareFile copies that file into an m_share_file folder under the
 * external or internal cache, with a cleaned name that gets ".pdf" when it has no extension. The
 * copy is sent as a file provider URI in an ACTION_SEND intent with read permission. Every failure
 * rejects with code 9020001, and shareFileByJs adapts the JSON options to the same flow.
 */
package uts.sdk.modules.mShareFile

import android.content.ClipData
import android.content.Intent
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.replace
import io.dcloud.uts.resolveUTSValueIterator
import io.dcloud.uts.split
import io.dcloud.uts.toDeferred
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.wrapUTSPromise
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Deferred

/**
 * Default messages by error code; createErrorObject uses these only when no message is passed.
 */
val ERRORS: Map<Number, String> = Map(_uA(
  _uA(
    9020001,
    "文件分享失败"
  ),
  _uA(
    9020002,
    "取消文件分享"
  ),
  _uA(
    9020003,
    "暂不支持该平台"
  )
))

/**
 * 创建错误对象
 * @param errCode Number 错误码
 * @param message String 错误消息
 * @return MShareFileErrorObject 错误对象
 */
fun createErrorObject(errCode: Number, message: String?): MShareFileErrorObject {
  // An explicit message wins; an unknown code with no message yields an empty string, copied into
  // both errMsg and message.
  val msg = message ?: (ERRORS[errCode] ?: "")
  return MShareFileErrorObject(
    errCode,
    msg,
    msg
  )
}

/**
 * 移除 file:// 和末尾 /
 */
fun stripFileScheme(filePath: String): String {
  return filePath.replace(UTSRegExp("^file:\\/\\/", ""), "").replace(UTSRegExp("\\/$", ""), "")
}

/**
 * 清理文件名，移除非法字符
 */
fun sanitizeFileName(name: String, fallback: String): String {
  var result = name
  for (ch in resolveUTSValueIterator(_uA(
    "<", ">", ":", "\"", "/", "\\", "|", "?", "*"
  ))) {
    // Splitting on the character and joining drops every occurrence, e.g. "a:b?.pdf" becomes
    // "ab.pdf".
    result = result.split(ch as String).join("")
  }
  val trimmed = result.trim()
  // The fallback is returned as is, without being cleaned itself.
  return if (trimmed.length > 0) trimmed else fallback
}


/**
 * 确保文件名以 .pdf 结尾
 */
fun ensurePdfFileName(fileName: String): String {
  // The check ignores case, so "A.PDF" is kept unchanged.
  return if (fileName.toLowerCase().endsWith(".pdf")) fileName else "$fileName.pdf"
}

/**
 * 判断文件名是否已包含扩展名
 */
fun hasFileExtension(fileName: String): Boolean {
  val dotIndex = fileName.lastIndexOf(".")
  // A leading dot (".bashrc") or a trailing dot ("name.") does not count as an extension.
  return dotIndex > 0 && dotIndex < fileName.length - 1
}

/**
 * 根据文件扩展名判断 MIME 类型
 */
fun resolveMimeType(fileName: String): String {
  val lowerName = fileName.toLowerCase()
  if (lowerName.endsWith(".pdf")) {
    return "application/pdf"
  }
  if (lowerName.endsWith(".png")) {
    return "image/png"
  }
  if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")) {
    return "image/jpeg"
  }
  if (lowerName.endsWith(".webp")) {
    return "image/webp"
  }
  if (lowerName.endsWith(".gif")) {
    return "image/gif"
  }
  // Any other extension falls back to the wildcard type.
  return "*/*"
}

/**
 * 复制文件到新路径
 */
fun copyFile(source: File, dest: File) {
  var input: FileInputStream? = null
  var output: FileOutputStream? = null
  try {
    input = FileInputStream(source)
    output = FileOutputStream(dest)
    val buffer = ByteArray(8192)
    var bytesRead: Int
    while (true) {
      bytesRead = input.read(buffer)
      // read returns -1 at end of stream, and 0 also ends the loop.
      if (bytesRead <= 0) {
        break
      }
      output.write(buffer, 0, bytesRead)
    }
    output.flush()
  } catch (e: Throwable) {
    // 出错时关闭已打开的流后再抛出
    input?.close()
    output?.close()
    // Both streams are closed first, then the original error goes to the caller.
    throw e
  }
  input?.close()
  output?.close()
}

val SHARE_DIR_NAME = "m_share_file"

val DEFAULT_FILE_NAME = "document.pdf"

/**
 * 准备分享文件：复制到缓存目录并重命名
 * @param sourceFile File 源文件
 * @param preferredName String 首选文件名
 * @return File 可分享的文件
 */
fun prepareShareFile(sourceFile: File, preferredName: String): File {
  val appContext = UTSAndroid.getAppContext() ?: throw UTSError("无法获取应用上下文")
  val cacheDir = appContext.externalCacheDir ?: appContext.cacheDir ?: throw UTSError("无法获取缓存目录")
  // An empty source name, such as for a root path, falls back to document.pdf.
  val sourceFileName = if (sourceFile.name.length > 0) sourceFile.name else DEFAULT_FILE_NAME
  // The preferred name is used if given; if it cleans down to nothing, the source name is used
  // instead.
  val targetFileName = sanitizeFileName(
    if (preferredName.length > 0) preferredName else sourceFileName,
    sourceFileName
  )
  var finalName = targetFileName
  // A name with no usable extension gets ".pdf", e.g. "report" becomes "report.pdf".
  if (!hasFileExtension(finalName)) {
    finalName = ensurePdfFileName(finalName)
  }
  val shareDir = File(cacheDir, SHARE_DIR_NAME)
  if (!shareDir.exists()) {
    shareDir.mkdirs()
  }
  val destFile = File(shareDir, finalName)
  // A source already at the target path is shared directly, since the delete below would otherwise
  // remove it before copying.
  if (sourceFile.absolutePath == destFile.absolutePath) {
    return sourceFile
  }
  // An earlier copy with the same name is replaced, so repeated shares overwrite it.
  if (destFile.exists()) {
    destFile.delete()
  }
  copyFile(sourceFile, destFile)
  return destFile
}

/**
 * 分享文件到其他应用
 * @param options MShareFileOptions 文件分享参数
 * @return UTSPromise<MShareFileResult> 文件分享结果
 */
fun shareFile(options: MShareFileOptions): UTSPromise<MShareFileResult> {
  return wrapUTSPromise(suspend {
    UTSPromise<MShareFileResult>(fun(resolve, reject) {
      try {
        val rawPath = options.filePath.orEmpty()
        val trimmed = stripFileScheme(rawPath)
        if (trimmed.length == 0) {
          reject(createErrorObject(9020001, "文件路径为空"))
          return
        }
        val currentActivity = UTSAndroid.getUniActivity()
        if (currentActivity == null) {
          reject(createErrorObject(9020001, "无法获取当前页面"))
          return
        }
        // If the platform conversion returns empty, the stripped path is tried as is.
        var absolutePath = UTSAndroid.convert2AbsFullPath(trimmed)
        if (absolutePath.length == 0) {
          absolutePath = trimmed
        }
        val sourceFile = File(absolutePath)
        // Directories are rejected as well as missing paths.
        if (!sourceFile.exists() || !sourceFile.isFile) {
          reject(createErrorObject(9020001, "文件不存在"))
          return
        }
        val shareFile = prepareShareFile(sourceFile, options.fileName.orEmpty())
        val contentUri = UTSAndroid.getFileProviderUri(shareFile)
        val shareIntent = Intent()
        shareIntent.setAction(Intent.ACTION_SEND)
        shareIntent.setType(resolveMimeType(shareFile.name))
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        // Putting the URI in ClipData as well as the extra lets the read grant flag cover it for
        // the chosen app.
        shareIntent.setClipData(ClipData.newUri(currentActivity.getContentResolver(), shareFile.name, contentUri))
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        currentActivity.startActivity(Intent.createChooser(shareIntent, "分享到..."))
        // Resolves as soon as the chooser starts, reporting completed with an empty activityType
        // whatever the user then picks.
        resolve(MShareFileResult(true, ""))
      } catch (e: Throwable) {
        // Any exception, including from copying, becomes this one generic error; the original
        // exception is not passed on.
        reject(createErrorObject(9020001, "文件分享异常"))
      }
    })
  })
}

suspend fun shareFileByJs(options: MShareFileOptionsJSONObject): Deferred<MShareFileResult> {
  // Copies the two fields into typed options and exposes the promise as a coroutine Deferred.
  return shareFile(MShareFileOptions(options.filePath, options.fileName)).toDeferred()
}
