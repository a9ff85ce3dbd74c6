/*
 * Search form with a phone number field, a nickname field and a search button, stacked in a
 * non-scrolling list under a title. Choosing a field opens text input, and choosing the button
 * shows loading and runs SearchThread, which reads both fields and switches screens.
 */
package unnamed;

import engine.base.DeviceState;

public final class SearchPage extends MenuScreen {
  private ListView form;
  public LabeledValueField phoneField, nickField;
  private LabelButton searchButton;
  
  public SearchPage() {
    addTextItem("搜索", 25, contentY, 10);
    form = new ListView();
    form.setBounds(contentX, contentY + 25, contentWidth, contentHeight - 25);
    form.scrollable = false;
    form.margin = 6;
    form.spacing = 8;
    font = Theme.defaultFont;
    // Labels take four fifths of the form width, so a 240-wide form gives 192.
    int labelWidth = ((form.width << 2) / 5);
    phoneField = new LabeledValueField("手机号码：", font, labelWidth);
    // The value box is sized to fit an eleven-digit number in the current font.
    phoneField.setValueWidth(font.stringWidth("12332123432"));
    nickField = new LabeledValueField("昵称：", font, labelWidth);
    
    // align the nickname label with the phone label
    // The nickname field takes the phone field's label width so both boxes start at the same x.
    // Its box gets the width left after that label and 5 pixels.
    int phoneLabelWidth = phoneField.valueX;
    if (nickField.label != null) {
      nickField.valueWidth = nickField.width - 5 - phoneLabelWidth;
      nickField.valueX = phoneLabelWidth;
    } else {
      nickField.valueWidth = nickField.width - phoneLabelWidth - 5;
      nickField.valueX = phoneLabelWidth;
    }
    nickField.setValueWidth(font.stringWidth("啊啊啊啊啊啊啊啊"));
    searchButton = new LabelButton("搜索", font);
    form.add(phoneField);
    form.add(nickField);
    form.add(searchButton);
    form.pinItem(searchButton);
    form.select(0);
    addItem(form);
  }
  
  public final void onChoice(Object source, int actionType) {
    super.onChoice(source, actionType);
    
    if (source == form) {
      // Cases 0 and 1 open text input in two different modes. Case 2 shows loading before it
      // starts the search thread, which hides it when done.
      switch (actionType) {
      case 0:
        GameData.getTextInput().showScreen((byte) 3);
        break;
        
      case 1:
        GameData.getTextInput().showScreen((byte) 6);
        break;
        
      case 2:
        GameData.showLoading();
        (new SearchThread(this)).start();
        break;
        
      }
    }
  }
  
  public final void update() {
    super.update();
    
    // Action 98 switches the main screen to state 5 and 99 closes, and the form still updates in
    // the same frame.
    if (DeviceState.currentAction == 98) {
      GameData.mainScreen.pendingState = 5;
    } else if (DeviceState.currentAction == 99) {
      GameData.close();
    }
    
    form.update();
  }
}
