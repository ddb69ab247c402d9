# Start of the game: the logo, the sprite logo, the music prompt, then the main menu.
@main
main.toLogo()
main.setLogoBgColor(0, 0, 0)
main.addImageLogo("/logo/logo.png", 30, 1002)
main.addSpriteLogo("/logo/anim.sprite", "/logo/anim.png", 1002)
main.addMusicLogo(1001)
main.toMenu("/gamess/menu.s")
end
