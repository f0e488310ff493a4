package unnamed

/** A request the server refused or could not answer; the message is the one the app shows. */
class ApiException(message: String?, code: Int = 0) : Exception(message)
