/*
 * Shows a list of FeedItemUi rows in a RecyclerView, each with a name, an avatar and a preview
 * image loaded through one shared Glide request manager. setStories swaps the backing list,
 * onCreateViewHolder inflates rows, and onBindViewHolder hands each item to its holder, whose tap
 * reports the adapter position to clickListener.
 */
package app.stories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.nordetia.storiesvk.R.id as ViewIds
import ru.nordetia.storiesvk.R.layout as LayoutIds
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class StoryAdapter(
    private val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<StoryAdapter.StoryViewHolder>() {

    /**
     * Backing list for the count and binding; it starts empty, so the count is zero until
     * setStories replaces it whole.
     */
    private var stories = listOf<FeedItemUi>()
    private lateinit var glide: RequestManager

    fun setStories(list: List<FeedItemUi>) {
        stories = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.my_story_view, parent, false)
        // Glide is bound to the first inflated row's view and reused by every holder afterwards;
        // bind depends on this, and holders only exist after onCreateViewHolder has run.
        if(this::glide.isInitialized == false) {
            glide = Glide.with(view)
        }
        return StoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        holder.bind(stories[position])
    }

    override fun getItemCount(): Int {
        return stories.size
    }

    inner class StoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val avatarView: ImageView = itemView.findViewById(ViewIds.imgFriendsAvatarRoll)
        private val previewView: ImageView = itemView.findViewById(ViewIds.preview_story_image)
        private val nameView: TextView = itemView.findViewById(ViewIds.txtFriendsNameRoll)

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is NO_POSITION (-1) while an update is pending: that tap
                // is ignored.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    clickListener(bindingAdapterPosition)
                }
            }
        }

        /**
         * Sets the name and starts two Glide loads from the item's URLs, one into each ImageView.
         */
        fun bind(feedItemUi: FeedItemUi) {
            nameView.text = feedItemUi.name
            glide.load(feedItemUi.avatarUrl).into(avatarView)
            glide.load(feedItemUi.previewUrl).into(previewView)
        }
    }
}
