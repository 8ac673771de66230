package owner

/**
 * A user or a community that owns stories. A community's owner id is negative, as stories carry it.
 */
interface Owner {
    val name: String
    val photoUrl: String
    val profileUrl: String
    val ownerId: Long
}
