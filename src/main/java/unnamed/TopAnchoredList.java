package unnamed;

final class TopAnchoredList extends ListView {
  TopAnchoredList(MenuHost owner) {
  }
  
  public final void relayout() {
    // After the normal clamp, selecting the first row forces the offset back to 0.
    super.relayout();
    
	// keep the list at the top while the first row is selected
	if (selectedIndex == 0)
	  scrollOffset = 0;
    
  }
}
