package unnamed;

final class TopAnchoredList extends Component {
  TopAnchoredList(MenuHost owner) {
  }
  
  public final void clampTop() {
    // After the normal clamp, selecting the first row forces the offset back to 0.
    super.clampTop();
    
	// keep the list at the top while the first row is selected
	if (selectedIndex == 0)
	  scrollOffset = 0;
    
  }
}
