package exception

/**
 * Thrown when an expired story, which has no content, is asked for its files.
 */
class ExpiredStoryException : IllegalStateException("The story has expired")
