import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

public class NameEditForm extends Form implements CommandListener {

  public static Command doneCommand;
  public static TextField nameField = null;
  public static String savedName;

  public NameEditForm() {
    super(null);
    // This one command both saves the name and leaves the form; any other command goes to
    // Game.goBack.
    doneCommand = new Command(Game.softKeyLabels[2], Command.BACK, 1);
    // Name input is limited to 9 characters.
    nameField = new TextField("Name: ", "", 9, TextField.ANY);
    append(nameField);
    append(new ImageItem(null, Game.tileImages[5], ImageItem.LAYOUT_CENTER, null));
    addCommand(doneCommand);
    setCommandListener(this);
  }

  public void show() {
    // The current name is copied in so the field opens with it already filled.
    savedName = Game.highScoreName;
    nameField.setString(savedName);
    // Game builds this form before it has loaded its images, so image 5 is handed over here.
    ((ImageItem) get(1)).setImage(Game.tileImages[5]);
    Display.getDisplay(GMidlet.instance).setCurrent(this);
  }

  public void commandAction(Command command, Displayable screen) {
    if (command == doneCommand) {
      Game.highScoreName = nameField.getString();
      // The menu label is rebuilt from the saved name, so it must be set after highScoreName changes.
      Game.menuLabels[1] = "Editar: " + Game.highScoreName;
      Game.layoutMenu();
      Game.positionMenuArrows(true);
      Display.getDisplay(GMidlet.instance).setCurrent(Game.instance);
      return;
    } else {
      Game.goBack();
      return;
    }
  }
}
