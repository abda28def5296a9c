/*
 * Shows a bottom sheet listing the download qualities of one media stream and passes the chosen
 * one to the parent fragment. The argument Bundle from newInstance is read back in onViewCreated,
 * which also sets the title and builds the adapter. A click marks the dialog as confirmed before
 * it is forwarded, so onDetach reports a dismissal only when no quality was picked. The view
 * binding exists only between onCreateView and onDestroyView.
 */
package app.alvivan

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.download.DownloadMediaQuality
import app.download.DownloadQualityList
import app.ui.binding.DialogDownloadQualityBinding
import app.ui.sheet.BottomSheetFragment
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory

class DownloadQualityDialogFragment : BottomSheetFragment() {

    companion object {
        /**
         * This returns only the argument Bundle, not a fragment, and its two keys must match the
         * ones readArguments looks up.
         */
        fun newInstance(mediaStream : MediaStream, downloadMediaQualities: DownloadQualityList) = Bundle().apply {
            putSerializable("bks_dmqf_media_stream", mediaStream)
            putSerializable("bks_dmqf_download_media_qualities", downloadMediaQualities)
        }

        private val logger = LoggerFactory.getLogger(DownloadQualityDialogFragment::class.java)
    }

    private var binding: DialogDownloadQualityBinding? = null
    private val requireBinding: DialogDownloadQualityBinding
        get() = binding!!

    private lateinit var mediaStream: MediaStream
    private lateinit var downloadMediaQualities : DownloadQualityList
    private var adapter: DownloadQualityAdapter? = null
    private var listener: SelectDownloadQualityDialogListener? = null

    /**
     * Set by the adapter's click callback and read in onDetach to tell a choice apart from a plain
     * dismissal.
     */
    private var confirmed = false

    /**
     * The adapter exists only after onViewCreated, so a call before that does nothing.
     */
    fun setDownloadMediaQualities(downloadMediaQualities: DownloadQualityList) {
        adapter?.setDownloadQualities(downloadMediaQualities)
    }

    private fun readArguments() {
        this.arguments?.let {
            if (it.containsKey("bks_dmqf_media_stream")) {
                mediaStream = BundleCompat.getSerializable(it, "bks_dmqf_media_stream", MediaStream::class.java)!!
            }
            if (it.containsKey("bks_dmqf_download_media_qualities")) {
                downloadMediaQualities = BundleCompat.getSerializable(it, "bks_dmqf_download_media_qualities", DownloadQualityList::class.java)!!
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a parent fragment that implements the interface becomes the listener; otherwise the
        // listener stays null and the callbacks are dropped.
        if (parentFragment is SelectDownloadQualityDialogListener) listener = this.parentFragment as SelectDownloadQualityDialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogDownloadQualityBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()

        // The listener is cleared afterwards so no callback reaches the parent after detaching.
        if (!confirmed) listener?.onDetached(mediaStream)

        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read here, so mediaStream and the quality list are only set from this
        // point on.
        readArguments()

        requireBinding.downloadQualityDialogTitle.text = mediaStream.mediaContent?.title

        requireBinding.downloadQualityDialogList.layoutManager = LinearLayoutManager(requireContext())
        // This wraps the parent listener so that confirmed is set before the choice is forwarded.
        adapter = DownloadQualityAdapter(object : SelectDownloadQualityDialogListener {
            override fun onQualitySelected(mediaStream: MediaStream, downloadQuality: DownloadMediaQuality) {
                confirmed = true
                listener?.onQualitySelected(mediaStream, downloadQuality)
            }
        }, mediaStream)

        requireBinding.downloadQualityDialogList.adapter = adapter

        adapter?.setDownloadQualities(downloadMediaQualities)

    }
}
