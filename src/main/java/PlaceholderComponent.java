/*
 * Empty final AWT component with no state or drawing of its own.
 */
import java.awt.Component;

final class PlaceholderComponent extends Component
  {
  } /// ---------------------------------------------------------------------
