/*
 * Request body that uploads a batch of stream log entries for one device, which Gson writes under
 * the given snake_case keys.
 */
package app.tfs.web.requests

import androidx.annotation.Keep

import app.tfs.model.TfsStreamLog

import com.google.gson.annotations.SerializedName

@Keep
data class BulkStreamLogRequestBody(
  @SerializedName("device_id") val device_id: String?,
  @SerializedName("is_offline") val is_offline: Int,
  @SerializedName("content_items") val content_items: List<TfsStreamLog>,
  @SerializedName("device_serial_number") val device_serial_number: String?
)
