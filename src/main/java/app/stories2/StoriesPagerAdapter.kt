/*
 * Gives ViewPager2 one StoryFragment per story, built from a StoryDescriptor of the story at that
 * position.
 */
package app.stories2

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.nordetia.vkapi.model.Story

class StoriesPagerAdapter(
    fragment: Fragment,
    private val stories: List<Story>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = stories.size

    override fun createFragment(position: Int): Fragment =
        StoryFragment.newInstance(StoryDescriptor.fromStory(stories[position]))
}
