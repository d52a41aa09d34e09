<?xml version="1.0" encoding="ISO-8859-1"?>
<asm version="1.0" name="0">
	<cp>
		<constant value="Example"/>
	</cp>
</asm>
