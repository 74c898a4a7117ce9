/*
 * Builds a fixed set of 25 sample items once, when the object is first accessed, and keeps each
 * item both in ITEMS in creation order and in ITEM_MAP under its id.
 */
package th.go.weldeto.fragments.dummy

import java.util.ArrayList
import java.util.HashMap

object DummyContent {

    val ITEMS: MutableList<DummyItem> = ArrayList()

    val ITEM_MAP: MutableMap<String, DummyItem> = HashMap()

    private val COUNT = 25

    init {
        // Add some sample items.
        for (i in 1..COUNT) {
            addItem(createDummyItem(i))
        }
    }

    private fun addItem(item: DummyItem) {
        ITEMS.add(item)
        // Ids are the positions "1" to "25", so every map key here is unique.
        ITEM_MAP.put(item.id, item)
    }

    private fun createDummyItem(position: Int): DummyItem {
        return DummyItem(position.toString(), "Item " + position, makeDetails(position))
    }

    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ").append(position)
        // Runs position times, so item 3 gets three extra detail lines after its heading.
        for (i in 0..position - 1) {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    class DummyItem(val id: String, val content: String, val details: String) {
        override fun toString(): String {
            return content
        }
    }
}
