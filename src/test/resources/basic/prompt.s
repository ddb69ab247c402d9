# The music prompt alone, shown again over the menu.
@main
main.toLogo()
main.addMusicLogo(1001)
end
