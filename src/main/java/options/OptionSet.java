package options;

/**
 * The options of a screen's settings (ViewSettings); ViewSettings only creates an empty set.
 */
public class OptionSet {
}
