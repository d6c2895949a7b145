/*
 * Shows one stored item, found by the PHODER_UUID extra, and decodes its image into an OpenCV Mat
 * on a background thread. The Mat goes to the inherited processing base class with the item's
 * first marker, its reverse flag and the mask color from settings. Marker and reverse changes
 * reported by the base class are saved back through PhoderManager. Time on this screen adds up
 * across visits in Settings. Leaving through the toolbar's navigation button shows an interstitial
 * ad once that total passes one minute and the ad has loaded.
 */
package com.fennolin.magicmarker.activity

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.fennolin.imageprocessingview.ImageProcessActivityBase
import com.fennolin.imageprocessingview.detector.MarkerStyle
import com.fennolin.imageprocessingview.utils.IpvUtils
import com.fennolin.magicmarker.AppApplication
import com.fennolin.magicmarker.R
import com.fennolin.magicmarker.model.ImageLoader
import com.fennolin.magicmarker.model.MMPhoder
import com.fennolin.magicmarker.model.Settings
import com.fennolin.magicmarker.model.datamodel.PhoderManager

import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgcodecs.Imgcodecs

class ImageProcessActivity : ImageProcessActivityBase() {
    var phoder: MMPhoder? = null
    val TAG = ImageProcessActivity::class.java.name
    var isAdsLoaded: Boolean = false // store load status


    /**
     * Built at construction time from the application's shared SQLHelper, so AppApplication.app
     * must already be set.
     */
    val phoderManager: PhoderManager = PhoderManager.getManage(AppApplication.app.sQLHelper)


    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * ads display setting
     */
    var startedTime: Long = 0
    var endTime: Long = 0
    private val AD_DURATION_THRESHOLD = 60 * 1000 // one minute, in milliseconds


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(View.inflate(this, R.layout.activity_image, null))

        // loadData runs before super.onCreate, so the marker, reverse flag and mask color are
        // already assigned when the base class's onCreate runs.
        loadData()


        val toolbar = findViewById<Toolbar>(R.id.toolbarLight)
        setSupportActionBar(toolbar)
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener {
            endTime = System.currentTimeMillis()
            // Example: 40000 ms stored plus 25000 ms this visit gives 65000, above 60000. If the
            // ad is loaded, the total resets to 0 and the ad shows. Otherwise 65000 is saved and
            // carried into the next visit.
            val duration = endTime - startedTime + Settings(this).accumulatedTime

            // check if we need show ads
            if (duration > AD_DURATION_THRESHOLD && mInterstitialAd.isLoaded) {
                Settings(this).accumulatedTime = 0
                mInterstitialAd.show()
            } else {
                Settings(this).accumulatedTime = duration
                Log.d(TAG, "Accumulate time for ads.")
            }

            onBackPressed()
        }


        // Only the Mat decoding runs off the main thread; the Glide load is posted back with
        // runOnUiThread, the base-class initialization with a post on the container, which runs
        // once it is laid out and has its size.
        Thread(Runnable {

            val image_result = findViewById<ImageView>(R.id.image_result)
            runOnUiThread {
                val requestOptions = RequestOptions()
                requestOptions.override(200, 200)
                ImageLoader.loadImageToImageView(this, phoder?.uri, image_result)
            }
            val bgConstraintLayout = findViewById<ConstraintLayout>(R.id.bgConstraint)
            val bgLayout = findViewById<ConstraintLayout>(R.id.bgLayout)


            // Uris starting with the sample folder prefix, ignoring case, are read from the app's
            // assets. All others go through OpenCV's Utils.loadResource in color mode.
            val ori_imageMat: Mat =
                    if (phoder?.uri?.startsWith(ImageLoader.SAMPLE_FOLDER, true) as Boolean)
                        loadResourceFromAsset(phoder?.uri, Imgcodecs.IMREAD_COLOR)
                    else
                        Utils.loadResource(phoder?.uri, Imgcodecs.IMREAD_COLOR)

            val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
            val progressBar_bg = findViewById<ConstraintLayout>(R.id.progress_bar_bg)


            bgConstraintLayout.post {
                initialize(ori_imageMat, image_result, bgConstraintLayout, bgLayout,
                        progressBar,
                        progressBar_bg)

                // Processing starts only after initialize has received the Mat and views, using
                // the marker chosen in loadData.
                processingImage(currentMarker)

            }
        }).start()


    }


    private fun loadData() {

        val extras = intent.extras
        val uuid = extras?.getString("PHODER_UUID")

        phoder = phoderManager.getPhoder(uuid)
        // The first stored marker becomes current only when the list is non-empty; otherwise the
        // base class's currentMarker is left as it was.
        if (phoder?.markers != null && phoder?.markers!!.size > 0) {
            currentMarker = phoder?.markers!![0]
        }
        // A missing item or null flag counts as not reversed.
        isReversed = phoder?.isReversed ?: false
        val maskColor = Settings(this).maskColor
        // Maps the saved mask color choice to a resolved color value for the base class.
        when (maskColor) {
            Settings.MaskColor.GRAY -> this.maskColor = IpvUtils.getColor(this, R.color.colorGray)
            Settings.MaskColor.WHITE -> this.maskColor = IpvUtils.getColor(this, R.color.colorWhite)
            Settings.MaskColor.BLUE -> this.maskColor = IpvUtils.getColor(this, R.color.colorBlue)
            Settings.MaskColor.BLACK -> this.maskColor = IpvUtils.getColor(this, R.color.colorBlack)
        }


        // init ads
        startedTime = System.currentTimeMillis()

        // admob
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_content_interstitial)
        // The ad is requested on creation so it may already be loaded when the user leaves.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Replaces the marker list with a single entry, using GREEN when null, and saves the item at
     * once.
     */
    override fun onMarkerChangedCallback(markerStyle: MarkerStyle?) {
        val list = ArrayList<MarkerStyle>()
        list.add(markerStyle ?: MarkerStyle.GREEN)

        phoder?.markers = list
        phoderManager.updatePhoder(phoder!!, null)
    }

    /**
     * Only item 0 is handled: any positive value sets the reversed flag, zero or a negative value
     * clears it, and the item is saved right away.
     */
    override fun onSettingChangedCallback(selectedItem: Int,value:Int) {
        when(selectedItem){
            0->{ // for reverse
                phoder?.isReversed=value>0
                phoderManager.updatePhoder(phoder!!,null)
            }
        }
    }
}
