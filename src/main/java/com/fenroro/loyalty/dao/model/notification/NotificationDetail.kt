/*
 * Models one notification as Gson parses it and lets it move between Android components as a
 * Parcelable. The three trailing fields have no SerializedName key, and calculateDuration fills
 * them from sentDate as a display date, a display time and a short age label. writeToParcel and
 * CREATOR.createFromParcel form one protocol that must list the fields in the same order, with
 * each nullable Int sent through a 0/1 presence flag.
 */
package com.fenroro.loyalty.dao.model.notification

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.google.gson.annotations.SerializedName
import com.fenroro.loyalty.utils.DateTimeUtil
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

data class NotificationDetail(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("member_id")
    var memberId: Int?,
    @SerializedName("notification_id")
    var notificationId: Int?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("message_content")
    var messageContent: String?,
    @SerializedName("sent_date")
    var sentDate: String?,
    var createdDate: String? = null,
    var createdTime: String? = null,
    var duration: String? = null,
):Parcelable{

    /**
     * Exceptions are caught at the end, so fields assigned before a failing parse keep their new
     * values and the later fields keep their old ones.
     */
    fun calculateDuration() {
        /*
        * Fills createdDate and createdTime from sentDate and sets duration:
        * the message time for messages sent today, otherwise the day and month.
        * */
        try {
            createdDate = DateTimeUtil.getServiceDateAsString(sentDate, "dd MMM yyyy")
            createdTime = DateTimeUtil.getServiceDateAsString(sentDate, "hh:mm aa")

            val date =
                DateTimeUtil.getDateTime(sentDate, "yyyy-MM-dd HH:mm:ss")
            // Both dates become dd-MM-yyyy text, so string equality means the same calendar day
            // regardless of time of day.
            val selectedDate = DateTimeUtil.getDate("dd-MM-yyyy", date.time)
            val currentDate = DateTimeUtil.getTodayDate("dd-MM-yyyy")
            // An empty string on either side counts as not today and gets the dd MMM form.
            if (TextUtils.isEmpty(selectedDate) || TextUtils.isEmpty(currentDate) || selectedDate != currentDate) {
                duration = DateTimeUtil.getServiceDateAsString(sentDate, "dd MMM")
            } else {
                val msgTime = DateTimeUtil.getServiceDateAsString(sentDate, "hh:mm aa")

                val currentTime = Calendar.getInstance().time
                // Whole seconds, truncated: a message 40 s old gives 40, which is under 59, so
                // msgTime is shown. A sentDate later than now gives a negative count that also
                // lands here.
                var seconds = TimeUnit.SECONDS.convert(
                    currentTime.time - date.time,
                    TimeUnit.MILLISECONDS
                )
                if (seconds < 59) {
                    duration = msgTime
                } else {
                    seconds = TimeUnit.MINUTES.convert(
                        currentTime.time - date.time, TimeUnit.MILLISECONDS
                    )
                    if (seconds < 59) {
                        if (seconds > 1) {
                            duration = "$seconds" + "m"
                            duration = msgTime
                        } else {
                            duration = msgTime
                        }
                    } else {
                        // Reached at 59 minutes or more; 5400000 ms converts to 1 hour, which is
                        // under 23, so msgTime is shown.
                        seconds = TimeUnit.HOURS.convert(
                            currentTime.time - date.time,
                            TimeUnit.MILLISECONDS
                        )
                        if (seconds < 23) {
                            duration = msgTime
                        } else {
                            // DAYS.convert also truncates: 47 hours gives 1 and shows Yesterday,
                            // while 48 hours gives 2 and falls to dd MMM.
                            seconds = TimeUnit.DAYS.convert(
                                currentTime.time - date.time,
                                TimeUnit.MILLISECONDS
                            )
                            duration = if (seconds <= 1) {
                                "Yesterday"
                            } else {
                                DateTimeUtil.getServiceDateAsString(sentDate, "dd MMM")
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // The error is only logged, so callers get no signal and must handle null display
            // fields.
            Log.d("Calculate", "####Calculate Duration - ${ex.message}")
            ex.printStackTrace()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parcel has no nullable int, so each Int? is written as a flag: 0 for null, or 1 followed
        // by the value.
        if (id == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(id!!)
        }
        if (memberId == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(memberId!!)
        }
        if (notificationId == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(notificationId!!)
        }
        // writeString accepts null, so strings need no flag, but their order must match the six
        // readString calls below.
        dest.writeString(title)
        dest.writeString(messageContent)
        dest.writeString(sentDate)
        dest.writeString(createdDate)
        dest.writeString(createdTime)
        dest.writeString(duration)
    }

    companion object CREATOR : Parcelable.Creator<NotificationDetail> {
        override fun createFromParcel(parcel: Parcel): NotificationDetail {
            // Each argument reads the flag first and reads the value only when the flag is
            // nonzero: ints 1, 42 give 42, while a lone 0 gives null.
            return NotificationDetail(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<NotificationDetail?> {
            return arrayOfNulls(size)
        }
    }
}
