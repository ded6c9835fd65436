/*
 * Fetches album data from the server and stores it locally: a first load that replaces all photos,
 * paged loads of older months, updates since the stored update time, and the album list with its
 * photo relations. Each request runs asynchronously through ApiCallback, writes its results to the
 * models, AlbumMonthManager and AlbumUpdateTime, then calls the caller's callback. Failures are
 * ignored, so callbacks run only on success. The first load may pass the remaining months to
 * AlbumPhotoLoadingService, starting from the month before the last photo received.
 */
package jp.sydatro.android.lib

import android.content.Context
import android.content.Intent
import android.os.Build

import jp.sydatro.android.extension.toMonthList
import jp.sydatro.android.model.Album
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.Photo
import jp.sydatro.android.model.RAlbumPhoto
import jp.sydatro.android.model.retrofit.GetAlbumMonthListAndPhotosResponse
import jp.sydatro.android.model.retrofit.GetAlbumPhotosResponse
import jp.sydatro.android.model.retrofit.GetAlbumsResponse
import jp.sydatro.android.network.ApiCallback
import jp.sydatro.android.network.SydatroApi
import jp.sydatro.android.service.AlbumPhotoLoadingService
import jp.sydatro.android.struct.AlbumMonth
import jp.sydatro.android.struct.sanitize
import jp.sydatro.android.struct.toStringList
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.album.AlbumMonthManager
import jp.sydatro.android.util.album.AlbumUpdateTime

class AlbumLoader {

    fun getAlbumFirstTime(context: Context, callback: () -> Unit) {
        SydatroApi.createService().getAlbumFirstTime().enqueue(object : ApiCallback<GetAlbumMonthListAndPhotosResponse>(context) {

            override fun onSuccess(response: GetAlbumMonthListAndPhotosResponse) {
                // 最終更新時刻を記録
                AlbumUpdateTime.setUpdateTime(context, response.data.last_update_time)

                // 写真を保存する
                ModelBase.deleteAll(Photo::class.java)

                // Photos are wiped just above, so after this the table holds only this response's
                // photos.
                Photo.savePhotos(response.data.photos)

                // 月一覧をセーブする
                AlbumMonthManager.save(context, AlbumMonth.getComplementedMonths(response.data.month_list.sanitize()))

                // アルバムを表示させる
                callback()

                // すでにこの時点で読み込み完了している場合があるので、フラグを更新
                if (isAllLoaded(response.data.month_list, response.data.photos)) {
                    // The flag is raised when the month list and the months of the received photos
                    // have the same count. Otherwise the service starts only if some photos came
                    // back, because startLoadingService reads the last photo.
                    WNSharedPreferences.flagUp(context, "album_photo_loaded")
                } else if (response.data.photos.isNotEmpty()) {
                    // フォアグランドサービスの起動
                    startLoadingService(context, response.data.photos)
                }
            }

            override fun onFailure() {}
        })
    }

    private fun isAllLoaded(months: List<AlbumMonth>, photos: List<Photo>): Boolean {

        val photoMonths = photos.toMonthList()

        // Only counts are compared: for example, 12 months in the list and photos spanning 12
        // months count as fully loaded.
        return months.size == photoMonths.size
    }

    private fun startLoadingService(context: Context, photos: List<Photo>) {

        val intent = Intent(context, AlbumPhotoLoadingService::class.java)

        // 取得した写真から１つ前の月を取得する
        AlbumMonthManager.getBeforeMonth(context, photos.last().albumMonth)?.let { am ->
            intent.putExtra("year", am.year)
            // If there is no earlier month, the intent carries no year or month extras.
            intent.putExtra("month", am.month)
        }
        // From Android O, a service started from the background must be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    fun getAlbumPhotos(context: Context, year: Int, month: Int, callback: (AlbumMonth) -> Unit) {

        // リクエストすべき月を取得
        val months = AlbumMonthManager.getRequestMonths(context, year, month)

        // When there are no months left to request, no call is made and the callback never runs.
        months.takeIf { months.isNotEmpty() }?.let { mns ->
            SydatroApi.createService().getAlbumPhotos(mns.toStringList()).enqueue(object : ApiCallback<GetAlbumPhotosResponse>(context) {

                // The callback receives the earliest of the requested months, not a month taken
                // from the response.
                override fun onSuccess(response: GetAlbumPhotosResponse) {
                    // 写真をセーブ
                    Photo.savePhotos(response.data.photos)

                    // 取得した最小の時間を返す
                    callback.invoke(mns.min())
                }

                override fun onFailure() {}
            })
        }
    }

    fun getAlbumUpdates(context: Context, callback: () -> Unit) {

        SydatroApi.createService().getAlbumUpdates(AlbumUpdateTime.getLastUpdateTime(context)).enqueue(object : ApiCallback<GetAlbumMonthListAndPhotosResponse>(context) {

            override fun onSuccess(response: GetAlbumMonthListAndPhotosResponse) {
                // 最終更新時刻を記録
                AlbumUpdateTime.setUpdateTime(context, response.data.last_update_time)

                var photos = response.data.photos

                // An empty update skips both the photo update and the month list save, but the new
                // update time is still stored and the callback still runs.
                photos.takeIf { photos.isNotEmpty() }?.let { photos ->

                    Photo.updatePhotos(photos)

                    // 月一覧をセーブする
                    AlbumMonthManager.save(context, AlbumMonth.getComplementedMonths(response.data.month_list.sanitize()))
                }

                callback()
            }

            override fun onFailure() {}
        })

    }

    // アルバム一覧と写真の取得
    fun getAlbumsAndPhotos(context: Context, callback: () -> Unit) {
        SydatroApi.createService().getAlbums().enqueue(object : ApiCallback<GetAlbumsResponse>(context) {
            override fun onSuccess(response: GetAlbumsResponse) {

                // 保存
                ModelBase.callInTransaction {
                    // アルバムと写真の関連を全部削除
                    ModelBase.deleteAll(Album::class.java)
                    // Both tables are cleared and refilled in one transaction, so albums and their
                    // photo relations are replaced together.
                    ModelBase.deleteAll(RAlbumPhoto::class.java)

                    ModelBase.saveList(response.data.albums, Album::class.java)
                    ModelBase.saveList(response.data.relations, RAlbumPhoto::class.java)
                }

                callback()
            }

            override fun onFailure() {}
        })
    }
}
