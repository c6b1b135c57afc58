package parsing

/**
 * A parsed model that tidies its own fields once Gson has read it: PostParserProcessor calls
 * clean() on every Cleanable it reads.
 */
interface Cleanable {
    fun clean()
}
