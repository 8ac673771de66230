/*
 * Fills the profile views from the session's user flow: every non-null user sets the name text and
 * loads the avatar with Glide.
 */
package profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.common.SessionStore
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import ru.nordetia.storiesvk.R

/**
 * The profile tab: the signed-in user's first name and avatar, shown once the main screen has
 * loaded the user.
 */
class ProfileFragment : Fragment(R.layout.fragment_profile) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nameView = view.findViewById<TextView>(R.id.profileName)
        val avatarView = view.findViewById<ImageView>(R.id.profileAvatar)
        viewLifecycleOwner.lifecycleScope.launch {
            // Nulls are skipped until a user is set. flowWithLifecycle collects only while the
            // view is started and reads the latest value again on restart.
            SessionStore.userHolder.filterNotNull()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect { user ->
                    nameView.text = user.firstName
                    // Glide.with on the fragment ties this load to the fragment's lifecycle.
                    Glide.with(this@ProfileFragment).load(user.photoUrl).into(avatarView)
                }
        }
    }
}
