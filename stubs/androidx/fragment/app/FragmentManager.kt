// Stand-in for androidx's FragmentManager: keeps the tags of the dialogs/fragments shown through it.
package androidx.fragment.app

class FragmentManager {
    val shownTags = ArrayList<String?>()

    fun show(tag: String?) {
        shownTags.add(tag)
    }
}
