package core2;

/**
 * Anchor of the desktop images: ConsoleLicenseManager finds
 * /resources/images/desktop/*.png through this class.
 */
class ConsoleDesktop
{
}
