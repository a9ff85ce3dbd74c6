package unnamed;

import engine.base.InputState;

public final class SearchPage extends BaseScreen {
  private Component form;
  public InputField phoneField, nickField;
  private ButtonItem searchButton;
  
  public SearchPage() {
    addTitle("搜索", 25, top, 10);
    form = new Component();
    form.setBounds(left, top + 25, width, height - 25);
    form.showBorder = false;
    form.padding = 6;
    form.itemGap = 8;
    font = Resources.defaultFont;
    // Labels get four fifths of the form width, e.g. 200 gives 160.
    int labelWidth = ((form.width << 2) / 5);
    phoneField = new InputField("手机号码：", font, labelWidth);
    // The text box is sized to fit an eleven digit sample number.
    int phoneWidth = font.stringWidth("12332123432");
    phoneField.setTextWidth(phoneWidth);
    nickField = new InputField("昵称：", font, labelWidth);
    
    // align the nickname label with the phone label
    InputField nick = nickField;
    // The nickname field takes the phone field's label width so both boxes start at the same x.
    // Its box gets the width left after that label and 5 pixels.
    int phoneLabelWidth = phoneField.labelWidth;
    if (nick.label != null) {
      nick.boxWidth = nick.width - 5 - phoneLabelWidth;
      nick.labelWidth = phoneLabelWidth;
    } else {
      nick.boxWidth = nick.width - phoneLabelWidth - 5;
      nick.labelWidth = phoneLabelWidth;
    }
    // Sized to fit eight wide characters.
    int nickWidth = font.stringWidth("啊啊啊啊啊啊啊啊");
    nickField.setTextWidth(nickWidth);
    searchButton = new ButtonItem("搜索", font);
    form.addItem(phoneField);
    form.addItem(nickField);
    form.addItem(searchButton);
    form.setDefaultItem(searchButton);
    form.setSelected(0);
    add(form);
  }
  
  public final void onItemAction(Object source, int actionType) {
    super.onItemAction(source, actionType);
    
    if (source == form) {
      switch (actionType) {
      case 0:
        GameController.getTextInput().open((byte) 3);
        break;
        
      case 1:
        GameController.getTextInput().open((byte) 6);
        break;
        
      // The search runs on a background thread behind the loading indicator.
      case 2:
        GameController.instance.showLoading();
        (new SearchThread(this)).start();
        break;
        
      }
    }
  }
  
  public final void onUpdate() {
    super.onUpdate();
    
    // Command 98 sets state 5, and the form still updates in the same frame.
    if (InputState.lastCommand == 98) {
      GameController controller = GameController.instance;
      int k = 5;
      controller.state = k;
    } else if (InputState.lastCommand == 99) {
      GameController.handleExit();
    }
    
    form.update();
  }
}
