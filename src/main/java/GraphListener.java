/*
 * Marker listener with no methods, the type DataModel.addListener takes.
 */
import java.util.EventListener;

public interface GraphListener extends EventListener
  {

  // empty interface
  } /// ---------------------------------------------------------------------
